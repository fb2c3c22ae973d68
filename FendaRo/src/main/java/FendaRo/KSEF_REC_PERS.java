/*
 * Holds a record with send and receive dates, registration data and an md5 array; the constructor
 * sets both dates to construction time and allocates the other two, md5 as 16 zero bytes.
 */
package FendaRo;

import java.util.Date;

class KSEF_REC_PERS {
	byte oper;
	byte sectorsCount;
	Date sendDateTime;
	Date recvDateTime;
	int regResult;
	int reserved1;
	int reserved2;
	int reserved3;
	REG_INFO regInfo;
	byte typeRRO;
	byte typeRRODPS;
	byte[] md5;

	public KSEF_REC_PERS() {
		sendDateTime = new Date();
		recvDateTime = new Date();
		regInfo = new REG_INFO();
		md5 = new byte[16];
	}
};
