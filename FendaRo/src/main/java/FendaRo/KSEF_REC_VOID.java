/*
 * Holds a void record: operation byte, number, rfu byte and two ints.
 */
package FendaRo;

class KSEF_REC_VOID {
	byte oper;
	int number;
	byte rfu;
	int voidFO;
	int voidLO;
};
