/*
 * Holds one receipt tax line: flags, two percents and three long sums.
 */
package FendaRo;

class KSEF_REC_RECEIPT_TAX {
	byte taxFlags;
	int baseTaxPercent;
	int addTaxPercent;
	long baseTaxSum;
	long addTaxSum;
	long turnSum;
};
