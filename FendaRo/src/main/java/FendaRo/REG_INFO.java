/*
 * Holds serial, fiscal and tax number strings, each null until assigned.
 */
package FendaRo;

class REG_INFO {
	String serialNumber;
	String fiscalNumber;
	String taxNumber;
}
