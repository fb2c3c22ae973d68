/*
 * Holds a cancel record: an operation byte and a number.
 */
package FendaRo;

class KSEF_REC_CANCEL{
	byte oper;
	int number;
};
