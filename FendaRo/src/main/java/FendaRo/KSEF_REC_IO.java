/*
 * Holds an in/out record: operation, number, type and two sums.
 */
package FendaRo;

class KSEF_REC_IO {
	byte oper;
	int number;
	byte ioType;
	int ioSum;
	int ioDrawerSum;
};
