/*
 * Holds a sale item record; itemCode starts as eight zero bytes.
 */
package FendaRo;

class KSEF_REC_SALE {
	byte oper;
	int number;
	byte tax;
	byte[] itemCode;
	String itemName;
	int itemSum;
	int itemQty;
	int itemPrice;
	byte itemQtyPcn;
	byte itemUsePcn;

	public KSEF_REC_SALE() {
		itemCode = new byte[8];
	}
};
