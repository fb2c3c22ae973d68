/*
 * Holds a report record; the constructor sets all three dates to construction time and allocates
 * regInfo, mac and a 16-byte md5. It also sizes recReportTaxArr to eight slots, which stay null
 * until filled, and both sum arrays to ten zeroed longs.
 */
package FendaRo;

import java.util.Date;

class KSEF_REC_Z_REPORT {
	byte oper;
	byte sectorsCount;
	Date sendDateTime;
	Date recvDateTime;
	int reportNo;
	Date reportDateTime;
	long saleRcptCount;
	long refundRcptCount;
	KSEF_REC_REPORT_TAX[] recReportTaxArr;
	long[] saleSumArr;
	long[] refundSumArr;
	long inSum;
	long outSum;
	REG_INFO regInfo;
	String cashierName;
	MAC_KSEF mac;
	byte[] md5;

	public KSEF_REC_Z_REPORT() {
		sendDateTime = new Date();
		recvDateTime = new Date();
		reportDateTime = new Date();
		regInfo = new REG_INFO();
		mac = new MAC_KSEF();
		md5 = new byte[16];
		recReportTaxArr = new KSEF_REC_REPORT_TAX[8];
		saleSumArr = new long[10];
		refundSumArr = new long[10];
	}
};
