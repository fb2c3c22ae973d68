/*
 * Runs the server from serverpackage in this JVM on a free port, then has the converter send its
 * XML there and checks which storage folder each file lands in: the POS_ID when one is configured,
 * otherwise the serial number in the file. A file that cannot be sent stays in IN without a
 * backup.
 */
package FendaRo;

import static FendaRo.Ksf.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SendTest {
	static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		port = freePort();
		Files.write(new File("server.ini").toPath(), Arrays.asList("LISTEN_PORT=" + port));
		serverpackage.MainClass.main(new String[0]);
	}

	/**
	 * Polls up to 150 times, 100 ms apart, until the stored copy under KSEFSTORAGE/id matches the
	 * file in OUT byte for byte.
	 */
	static void assertStored(String id, String name) throws Exception {
		File sent = new File(OUT, name), stored = new File("KSEFSTORAGE" + File.separator + id, name);
		await(() -> stored.length() == sent.length() && Arrays.equals(Files.readAllBytes(stored.toPath()), Files.readAllBytes(sent.toPath())));
	}

	@Test
	public void storedUnderSerialOrPosId() throws Exception {
		config("DATA_TRANSMITTER_ENABLED=true", "SERVER_PORT=" + port);
		write("z1.ksf", packetId(900), zReport("Z1"));
		pass(new ServiceThread("localhost", 2188));
		assertStored("Z1", "z1.xml");

		config("DATA_TRANSMITTER_ENABLED=true", "SERVER_PORT=" + port, "POS_ID=KASSA1");
		write("p1.ksf", pers("P1"));
		pass(new ServiceThread("localhost", 2188));
		assertStored("KASSA1", "p1.xml");
		assertTrue(new File(BACKUP, "p1.bak").isFile());
	}

	/**
	 * One ServiceThread handles a receipt from A1, then a Z report from B1, then another A1
	 * receipt; the second receipt must still be stored under A1 and carry A1 as SN.
	 */
	@Test
	public void receiptStoredUnderItsOwnSerialAlsoAfterAnotherRegister() throws Exception {
		config("DATA_TRANSMITTER_ENABLED=true", "SERVER_PORT=" + port);
		ServiceThread service = new ServiceThread("localhost", 2188);
		write("r1.ksf", receipt("A1"));
		pass(service);
		assertStored("A1", "r1.xml");

		write("z2.ksf", zReport("B1"));
		pass(service);
		write("r2.ksf", receipt("A1"));
		pass(service);
		assertStored("A1", "r2.xml");
		assertEquals("A1", x(new File(OUT, "r2.xml"), "//SN"));
	}

	@Test
	public void fileStaysInInWhileServerIsDown() throws Exception {
		// freePort closes its socket before returning, so nothing listens on this port and the
		// send fails.
		config("DATA_TRANSMITTER_ENABLED=true", "SERVER_PORT=" + freePort());
		write("z3.ksf", zReport("Z3"));
		pass(new ServiceThread("localhost", 2188));
		assertTrue(new File(IN, "z3.ksf").isFile());
		assertFalse(new File(BACKUP, "z3.bak").exists());
	}
}
