/*
 * Holds a start record; the constructor sets all three dates to construction time and allocates
 * regInfo, mac and a 16-byte md5, so those start non-null while cashierName stays null.
 */
package FendaRo;

import java.util.Date;

class KSEF_REC_START {
	byte oper;
	short sectorsCount;
	Date sendDateTime;
	Date recvDateTime;
	int recordsCount;
	byte receiptType;
	Date receiptDateTime;
	REG_INFO regInfo;
	String cashierName;
	MAC_KSEF mac;
	byte[] md5;

	public KSEF_REC_START() {
		sendDateTime = new Date();
		recvDateTime = new Date();
		receiptDateTime = new Date();
		regInfo = new REG_INFO();
		mac = new MAC_KSEF();
		md5 = new byte[16];
	}
};
