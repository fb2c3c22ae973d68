/*
 * Holds one report tax line; taxDate starts at construction time and the int sums start at zero.
 */
package FendaRo;

import java.util.Date;

class KSEF_REC_REPORT_TAX {
	byte taxFlags;
	Date taxDate;
	int baseTaxPercent;
	int addTaxPercent;
	int baseTaxInSum;
	int baseTaxOutSum;
	int addTaxInSum;
	int addTaxOutSum;
	int turnInSum;
	int turnOutSum;

	public KSEF_REC_REPORT_TAX() {
		taxDate = new Date();
	}
};
