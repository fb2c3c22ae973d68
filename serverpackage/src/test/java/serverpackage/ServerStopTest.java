package serverpackage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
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

	/** Runs the server on the port in a child JVM until stopped; returns what it printed. */
	static String startAndStop(int port) throws Exception {
		File dir = new File("stop");
		dir.mkdirs();
		Files.write(new File(dir, "server.ini").toPath(), Arrays.asList("LISTEN_PORT=" + port));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ServerStopTest.class.getName()).directory(dir).redirectErrorStream(true).start();
		p.getOutputStream().write('\n');
		p.getOutputStream().flush();

		String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Server stopped..."));
		return out;
	}

	@Test
	public void stopEndsTheJvmWithZero() throws Exception {
		String out = startAndStop(ServerTest.freePort());
		assertTrue(out, out.contains("Server started..."));
	}

	@Test
	public void takenPortIsNotReportedAsStarted() throws Exception {
		try (ServerSocket taken = new ServerSocket(0)) {
			String out = startAndStop(taken.getLocalPort());
			assertTrue(out, out.contains("BindException"));
			assertFalse(out, out.contains("Server started..."));
			assertFalse(out, out.contains("NullPointerException"));
		}
	}
}
