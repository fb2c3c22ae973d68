/*
 * Holds a receipt-end record; the constructor allocates seven receiptTax slots, each null.
 */
package FendaRo;

class KSEF_REC_RECEIPT_END {
	byte oper;
	int number;
	long receiptNo;
	KSEF_REC_RECEIPT_TAX[] receiptTax;

	public KSEF_REC_RECEIPT_END() {
		receiptTax = new KSEF_REC_RECEIPT_TAX[7];
	}
};
