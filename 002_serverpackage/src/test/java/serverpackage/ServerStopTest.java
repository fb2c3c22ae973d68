package serverpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Scanner;

import org.junit.Test;

public class ServerStopTest {

	/** Starts and stops the server as the service wrapper does: main, then stop on a line of input. */
	public static void main(String[] args) throws Exception {
		MainClass.main(args);
		System.in.read();
		MainClass.stop(args);
	}

	@Test
	public void stopEndsTheJvmWithZero() throws Exception {
		File dir = new File("stop");
		dir.mkdirs();
		Files.write(new File(dir, "server.ini").toPath(), Arrays.asList("LISTEN_PORT=" + ServerTest.freePort()));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ServerStopTest.class.getName()).directory(dir).redirectErrorStream(true).start();
		p.getOutputStream().write('\n');
		p.getOutputStream().flush();

		String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Server started..."));
		assertTrue(out, out.contains("Server stopped..."));
	}
}
