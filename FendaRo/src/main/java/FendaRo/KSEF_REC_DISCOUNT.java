/*
 * Holds a discount record; the field initializer sizes discountTaxSum to eight zeroed ints.
 */
package FendaRo;

class KSEF_REC_DISCOUNT {
	byte oper;
	int number;
	byte discountMethod;
	byte discountType;
	int discountPercent;
	int discountSum;
	int[] discountTaxSum = new int[8];
	String discTransactID;
	String discountName;

	public KSEF_REC_DISCOUNT() {
	}
};
