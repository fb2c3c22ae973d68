/*
 * Holds a payment record: operation, number, type, sums, name and transaction id.
 */
package FendaRo;

class KSEF_REC_PAYMENT {
	byte oper;
	int number;
	byte paymentType;
	int paymentSum;
	int paymentRem;
	String paymentName;
	String payTransactID;
};
