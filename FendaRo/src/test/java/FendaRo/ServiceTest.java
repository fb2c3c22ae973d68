/*
 * Runs the service as a separate process through this class's main and stops it with a newline on
 * stdin. Also checks that a pass without config.ini still converts.
 */
package FendaRo;

import static FendaRo.Ksf.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Scanner;

import org.junit.Test;

public class ServiceTest {

	/** Starts and stops the service as the service wrapper does: main, then stop on a line of input. */
	public static void main(String[] args) throws Exception {
		MainClass.main(args);
		System.in.read();
		MainClass.stop(args);
	}

	/**
	 * Two files converted at different times show that the polling loop keeps running. Reading the
	 * child's output to its end waits for the child to exit before the exit code and messages are
	 * checked.
	 */
	@Test
	public void startsWithShippedConfigPollsAndStops() throws Exception {
		config();
		// Uses the config.ini from the parent folder, as shipped with the program.
		Files.copy(Paths.get("../config.ini"), Paths.get("config.ini"), StandardCopyOption.REPLACE_EXISTING);
		write("first.ksf", pers("P1"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				ServiceTest.class.getName()).redirectErrorStream(true).start();
		await(() -> new File(OUT, "first.xml").isFile());
		write("second.ksf", pers("P2"));
		await(() -> new File(BACKUP, "second.bak").isFile());
		p.getOutputStream().write('\n');
		p.getOutputStream().flush();

		String out = new Scanner(p.getInputStream(), "UTF-8").useDelimiter("\\A").next();
		assertEquals(0, p.waitFor());
		assertTrue(out, out.contains("Service (server address: localhost, server port: 2188)..."));
		assertTrue(out, out.contains("Service started..."));
		assertTrue(out, out.contains("Service stopped..."));
	}

	@Test
	public void withoutConfigKeepsTheDefaults() throws Exception {
		config();
		new File("config.ini").delete();
		write("d.ksf", pers("P1"));
		pass(new ServiceThread("localhost", 2188));
		assertTrue(new File(OUT, "d.xml").isFile());
	}
}
