/*
 * Starts the server once in this JVM, with a free port and storage under store. The tests then
 * talk to it over a socket the way the client does and inspect its Swing window. Sent files land
 * in store/KSEFSTORAGE/<id>/<name>. The window's text area logs the port and each file, and its
 * button clears the log.
 */
package serverpackage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.DataOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class ServerTest {
	static int port;
	static File storage = new File("store", "KSEFSTORAGE");

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		port = freePort();
		Files.write(new File("server.ini").toPath(),
				Arrays.asList("LISTEN_PORT=" + port, "STORAGE_PATH=" + new File("store").getAbsolutePath()));
		MainClass.main(new String[0]);
	}

	/** Sends as the client does and waits until the server closes the connection. */
	static void send(String id, long size, String name, byte[] data) throws Exception {
		try (Socket s = new Socket("localhost", port)) {
			DataOutputStream out = new DataOutputStream(s.getOutputStream());
			out.writeUTF(id);
			out.writeLong(size);
			out.writeUTF(name);
			out.write(data);
			out.flush();
			s.shutdownOutput();
			// Blocks until the server closes its side, so the checks that follow run after the
			// server is done with this connection.
			assertEquals(-1, s.getInputStream().read());
		}
	}

	/**
	 * Searches nested containers depth first and returns the first component of the type, or null
	 * if none.
	 */
	static <T> T find(Container c, Class<T> type) {
		for (Component k : c.getComponents()) {
			T found = type.isInstance(k) ? type.cast(k) : k instanceof Container ? find((Container) k, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static Frame window() {
		for (Frame f : Frame.getFrames()) {
			if (f.getTitle().equals("Сервер КСЕФ") && f.isVisible()) {
				return f;
			}
		}
		throw new AssertionError("no window");
	}

	@Test
	public void windowShowsPort() {
		// Uses startsWith rather than equals, since other tests in the class may already have
		// logged files in the same window.
		assertTrue(find(window(), JTextArea.class).getText().startsWith("LISTEN PORT " + port + "\nWait connect...\n"));
	}

	@Test
	public void storesFileUnderId() throws Exception {
		byte[] data = "<KSEF/>".getBytes();
		send("SN1", data.length, "a.xml", data);
		assertArrayEquals(data, Files.readAllBytes(new File(storage, "SN1/a.xml").toPath()));
		assertTrue(find(window(), JTextArea.class).getText().contains("Имя файла: a.xml\n"));
	}

	/**
	 * Four uploads must leave no file: an id and a name that climb out of storage, a negative
	 * size, and a declared size of 10 with only 3 bytes sent.
	 */
	@Test
	public void refusesPathsOutsideStorageNegativeSizeAndShortFile() throws Exception {
		send("../outside", 0, "b.xml", new byte[0]);
		send("SN2", 0, "../../c.xml", new byte[0]);
		send("SN3", -1, "d.xml", new byte[0]);
		send("SN5", 10, "f.xml", new byte[3]);
		assertFalse(new File(storage.getParentFile(), "outside").exists());
		assertFalse(new File(storage.getParentFile(), "c.xml").exists());
		assertFalse(new File(storage, "SN3").exists());
		assertFalse(new File(storage, "SN5/f.xml").exists());
	}

	@Test
	public void clearLeavesOnlyPortAndWait() throws Exception {
		send("SN4", 1, "e.xml", new byte[] {1});
		// The click runs on the Swing event thread and invokeAndWait returns after it, so the text
		// read next already shows the cleared log.
		SwingUtilities.invokeAndWait(() -> find(window(), JButton.class).doClick());
		assertEquals("LISTEN PORT " + port + "\nWait connect...\n", find(window(), JTextArea.class).getText());
	}
}
