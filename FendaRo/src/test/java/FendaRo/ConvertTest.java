/*
 * Drives the converter end to end through Ksf. Each test empties IN, OUT and BACKUP and writes
 * config.ini, drops crafted .ksf files into IN, runs one polling pass of a ServiceThread on the
 * test thread, and then checks the XML in OUT by XPath and where each input file went. A converted
 * file leaves IN and a .bak copy appears in BACKUP, while a rejected one stays in IN.
 */
package FendaRo;

import static FendaRo.Ksf.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class ConvertTest {

	/**
	 * One file holds a PERS and a Z_REPORT, each preceded by its own packet-id record, and must
	 * yield two PACKET elements; the upper-case .KSF extension is still picked up.
	 */
	@Test
	public void personalisationAndZReportBecomeOnePacketEach() throws Exception {
		config();
		write("z.KSF", packetId(1), pers("P1"), packetId(900), zReport("Z1"));
		pass(new ServiceThread("localhost", 2188));

		File xml = new File(OUT, "z.xml");
		assertEquals("MINI-T51 4.01 Z1", x(xml, "concat(//MODEL, ' ', //FIRMWARE, ' ', //SN)"));
		assertEquals("2", x(xml, "count(//PACKET)"));
		assertEquals("P1 3", x(xml, "concat(//PACKET[1]/INFO/@SerialNumber, ' ', //PERS/@PersResult)"));
		assertEquals("900 Z1 Петренко", x(xml, "concat(//PACKET[2]/INFO/@PacketID, ' ', //PACKET[2]/INFO/@SerialNumber, ' ', //Z_REPORT/@CashierName)"));
		// Ksf.zReport writes 90 as the report time, and the test expects it as 00:01:30 after
		// 01/01/2000.
		assertEquals("77 01/01/2000 00:01:30", x(xml, "concat(//Z_REPORT/@ReportNo, ' ', //Z_REPORT/@ReportDT)"));
		assertEquals("15/03/2026 2000 1007", x(xml, "concat(//TAX1/@TaxDate, ' ', //TAX1/@BaseTaxRate, ' ', //TAX8/@TurnInSum)"));
		// Ksf.zReport fills ten sale sums of 5000 × (k + 1), then ten refund sums of 100 × (k −
		// 9); the tenth of each gives 50000 and 1000.
		assertEquals("50000 1000 30000 1500", x(xml, "concat(//PAYMENT10/@SaleSum, ' ', //PAYMENT10/@RefundSum, ' ', //IO_TOTAL/@InSum, ' ', //IO_TOTAL/@OutSum)"));
		assertTrue(new File(BACKUP, "z.bak").isFile());
		assertFalse(new File(IN, "z.KSF").exists());
	}

	@Test
	public void receiptRecordsBecomeElements() throws Exception {
		config("POS_ID=KASSA1");
		write("r.ksf", receipt("A1"));
		byte[] unitless = receipt("A1");
		// Offset 5 + 128 skips the packet-id and START records, so index 120 falls inside the SALE
		// record, on the byte Ksf.receipt writes as 0 after the three sums.
		unitless[5 + 128 + 120] = (byte) 0x83; // SALE flag byte: high bit set, quantity without a unit
		write("u.ksf", unitless);
		pass(new ServiceThread("localhost", 2188));

		File xml = new File(OUT, "r.xml");
		assertEquals("A1 KASSA1 4711 258", x(xml, "concat(//SN, ' ', //POSID, ' ', //INFO/@PacketID, ' ', //INFO/@ID_Dev)"));
		assertEquals("Іванова 9 01/01/2000 00:01:00", x(xml, "concat(//BEGIN/@CashierName, ' ', //BEGIN/@RecordsCount, ' ', //BEGIN/@ReceiptDT)"));
		assertEquals("53412 Хліб 7 2500", x(xml, "concat(//SALE/@ItemCode, ' ', //SALE/@ItemName, ' ', //SALE/@ItemQty, ' ', //SALE/@ItemSum)"));
		assertEquals("500 325 325 TX-77 Знижка", x(xml, "concat(//DISCOUNT/@DiscountPercent, ' ', //DISCOUNT/@DiscountSum, ' ', //DISCOUNT/TAX1/@DiscountTaxSum, ' ', //DISCOUNT/@TransactionID, ' ', //DISCOUNT/@DiscountName)"));
		assertEquals("6174 Готівка", x(xml, "concat(//PAYMENT/@PaymentSum, ' ', //PAYMENT/@PaymentName)"));
		assertEquals("Дякуємо", x(xml, "//COMMENT/@CommentText"));
		assertEquals("5 1 1", x(xml, "concat(//VOID/@Number, ' ', //VOID/@VoidFO, ' ', //VOID/@VoidLO)"));
		assertEquals("10000 16174", x(xml, "concat(//IO/@IOSum, ' ', //IO/@IODrawerSum)"));
		assertEquals("123456 2000 1029 6174", x(xml, "concat(//END/@ReceiptNo, ' ', //END/TAX1/@BaseTaxRate, ' ', //END/TAX1/@BaseTaxSum, ' ', //END/TAX1/@TurnSum)"));
		assertEquals("9", x(xml, "//CANCEL/@Number"));
		assertTrue(new File(BACKUP, "r.bak").isFile());
		// String.format uses the default locale, so the expected decimal separator depends on the
		// JVM running the test.
		assertEquals(String.format("%.3f", 1.0), x(new File(OUT, "u.xml"), "//SALE/@ItemQty"));
	}

	/**
	 * There are three rejects: an unknown header, a checksum made off by one through crcDelta, and
	 * a name without the .ksf extension. None of them may produce output or a backup.
	 */
	@Test
	public void brokenFilesStayInIn() throws Exception {
		config();
		write(IN, "header.ksf", "XYZ.", 0, receipt("A1"));
		write(IN, "crc.ksf", "CRD.", 1, receipt("A1"));
		write("name.txt", receipt("A1"));
		pass(new ServiceThread("localhost", 2188));

		assertEquals(0, OUT.list().length);
		assertEquals(0, BACKUP.list().length);
		assertEquals(3, IN.list().length);
	}
}
