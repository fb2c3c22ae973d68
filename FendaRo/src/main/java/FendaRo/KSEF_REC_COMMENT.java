/*
 * Holds a comment record: operation, number, comment type and text.
 */
package FendaRo;

class KSEF_REC_COMMENT {
	byte oper;
	int number;
	byte commentType;
	String commentText;
};
