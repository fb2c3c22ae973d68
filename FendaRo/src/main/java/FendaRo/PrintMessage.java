/*
 * Writes log lines stamped with the current time as dd.MM.yyyy HH:mm:ss; out prints to standard
 * output, and err prints to standard error with an "Error: " prefix.
 */
package FendaRo;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PrintMessage {
	private DateFormat formatter;
	private String curTime;

	public PrintMessage() {
		formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
	}

	public void out(String o) {

		curTime = formatter.format(Calendar.getInstance().getTime());
		System.out.println("[" + curTime + "] " + o);
	}

	public void err(String e) {

		curTime = formatter.format(Calendar.getInstance().getTime());
		System.err.println("[" + curTime + "] " + "Error: " + e);
	}
}
