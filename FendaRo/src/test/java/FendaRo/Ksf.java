package FendaRo;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

/**
 * Test helper: builds .ksf files from the offsets that TransformToXml reads, runs the service on
 * them in the test's working folder and reads the XML that comes out.
 */
class Ksf {
	static final File IN = new File("IN"), OUT = new File("OUT"), BACKUP = new File("BACKUP");

	static ByteBuffer rec(int size, int oper) {
		return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN).put((byte) oper);
	}

	static ByteBuffer text(ByteBuffer b, String s, int size) {
		return b.put(Arrays.copyOf(s.getBytes(Charset.forName("Cp1251")), size));
	}

	/** REG_INFO: serial, fiscal and tax numbers, as START, PERS and Z_REPORT hold it. */
	static ByteBuffer regInfo(ByteBuffer b, String serial) {
		return text(text(text(b, serial, 11), "FN1", 11), "TAX1", 16);
	}

	static byte[] packetId(int id) {
		return rec(5, 0x63).putInt(id).array();
	}

	static byte[] start(String serial) {
		ByteBuffer b = rec(128, 0).put((byte) 1).putInt(100).putInt(105).putShort((short) 9).put((byte) 0).putInt(60);
		text(regInfo(b, serial), "Іванова", 16);
		b.position(92);
		return b.put(new byte[] {0, 0, 1, 2}).array();
	}

	static byte[] pers(String serial) {
		ByteBuffer b = rec(128, 0x20).put((byte) 1).putInt(100).putInt(101).putShort((short) 3);
		b.position(18);
		return regInfo(b, serial).array();
	}

	static byte[] zReport(String serial) {
		ByteBuffer b = rec(512, 0x30).put((byte) 4).putInt(100).putInt(102).putShort((short) 77).putInt(90).putInt(41).putInt(2);
		for (int k = 0; k < 8; k++) {
			// tax change date 15.03.2026: year from 2000 in bits 9-15, month in 5-8, day in 0-4
			b.put((byte) (k + 1)).putShort((short) (26 << 9 | 3 << 5 | 15)).putShort((short) 2000).putShort((short) 0);
			b.putInt(100 + k).putInt(200 + k).putInt(0).putInt(0).putInt(1000 + k).putInt(2000 + k);
		}
		for (int k = 0; k < 20; k++) {
			b.putInt(k < 10 ? 5000 * (k + 1) : 100 * (k - 9));
		}
		b.putInt(30000).putInt(1500);
		return text(regInfo(b, serial), "Петренко", 16).array();
	}

	/** A receipt with every record type that can follow its START. */
	static byte[] receipt(String serial) {
		ByteBuffer sale = rec(128, 1).put((byte) 1).putShort((short) 1).put(new byte[] {0x12, 0x34, (byte) 0xF5, -1, -1, -1, -1, -1});
		text(sale, "Хліб", 96).putInt(2500).putInt(7).putInt(1250).put((byte) 0).put((byte) 1);
		ByteBuffer discount = rec(128, 3).put((byte) 1).putShort((short) 2).put((byte) 1).putInt(500).putInt(325).putInt(325);
		discount.position(45);
		text(text(discount, "TX-77", 16), "Знижка", 32);
		ByteBuffer payment = rec(128, 5).put((byte) 0).putShort((short) 3).putInt(6174).putInt(0);
		text(payment, "Готівка", 32);
		ByteBuffer comment = rec(128, 8).put((byte) 0).putShort((short) 4);
		text(comment, "Дякуємо", 108);
		ByteBuffer end = rec(128, 15).putShort((short) 8).putInt(123456).put((byte) 1).putShort((short) 2000).putShort((short) 0);
		end.putInt(1029).putInt(0).putInt(6174);
		return concat(packetId(4711), start(serial), sale.array(), discount.array(), payment.array(), comment.array(),
				rec(128, 10).put((byte) 0).putShort((short) 5).putShort((short) 1).putShort((short) 1).array(),
				rec(128, 6).put((byte) 0).putShort((short) 6).putInt(10000).putInt(16174).array(), end.array(),
				rec(128, 14).putShort((short) 9).array());
	}

	static byte[] concat(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] p : parts) {
			out.write(p, 0, p.length);
		}
		return out.toByteArray();
	}

	/** Header "CRD.", model, firmware, the records, and the 16-bit sum of the records' bytes. */
	static File write(File dir, String name, String header, int crcDelta, byte[]... records) throws Exception {
		byte[] body = concat(records);
		int crc = crcDelta;
		for (byte x : body) {
			crc += x & 0xFF;
		}
		File f = new File(dir, name);
		Files.write(f.toPath(), concat(header.getBytes("Cp1251"), Arrays.copyOf("MINI-T51".getBytes(), 9),
				Arrays.copyOf("4.01".getBytes(), 5), body, new byte[] {(byte) crc, (byte) (crc >> 8)}));
		return f;
	}

	static File write(String name, byte[]... records) throws Exception {
		return write(IN, name, "CRD.", 0, records);
	}

	/** Empties IN, OUT and BACKUP and writes config.ini with the given lines. */
	static void config(String... lines) throws Exception {
		for (File dir : new File[] {IN, OUT, BACKUP}) {
			dir.mkdirs();
			for (File f : dir.listFiles()) {
				f.delete();
			}
		}
		Files.write(new File("config.ini").toPath(), Arrays.asList(lines));
	}

	/** One pass of the service's polling loop, on this thread: an interrupt ends the loop at its pause. */
	static void pass(ServiceThread service) {
		Thread.currentThread().interrupt();
		service.run();
	}

	static String x(File xml, String path) throws Exception {
		return XPathFactory.newInstance().newXPath().evaluate(path,
				DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml));
	}

	static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 150 && !condition.call(); i++) {
			Thread.sleep(100);
		}
		assertTrue(condition.call());
	}

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}
}
