/*
 * Builds the service settings: server and port come from the constructor arguments, and IN, OUT
 * and BACKUP folders sit under the canonical working directory. Values found in config.ini, read
 * as CP1251 properties, then override these. A missing file or a failed load keeps the defaults,
 * and the getters expose the result. POSid is static and reset to empty by each constructor call,
 * so the most recently built instance decides what getPOSid returns.
 */
package FendaRo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

public class LoadConfig {

	private String IN_DATA_STRING_VALUE;
	private String OUT_DATA_STRING_VALUE;
	private String BACKUP_DATA_STRING_VALUE;
	private boolean DATA_TRANSMITTER_ENABLED = false;
	private String SERVER_IP = "localhost";
	private int SERVER_PORT = 2188;
	private static String POSid = "";
	private String sDirSeparator = System.getProperty("file.separator");

	public LoadConfig(String server, int port) throws IOException {

		SERVER_IP = server;
		SERVER_PORT = port;

		File currentDir = new File(".");
		// For a working directory of /opt/app on a system using / this gives /opt/app/IN; OUT and
		// BACKUP follow the same pattern.
		IN_DATA_STRING_VALUE = currentDir.getCanonicalPath() + sDirSeparator + "IN";
		OUT_DATA_STRING_VALUE = currentDir.getCanonicalPath() + sDirSeparator + "OUT";
		BACKUP_DATA_STRING_VALUE = currentDir.getCanonicalPath() + sDirSeparator + "BACKUP";
		POSid = "";

		InputStream is = null;
		InputStreamReader isr = null;

		try {
			is = new FileInputStream(currentDir.getCanonicalPath() + sDirSeparator + "config.ini");
			isr = new InputStreamReader(is,"CP1251");
			Properties prop = new Properties();

			try {
				prop.load(isr);
			} catch (IOException e) {
				// Returning here skips every override below, so all defaults stay, and the finally
				// block still closes both streams.
				return;
			}

			POSid = prop.getProperty("POS_ID", POSid);
			IN_DATA_STRING_VALUE = prop.getProperty("IN_DATA_STRING_VALUE", IN_DATA_STRING_VALUE);
			OUT_DATA_STRING_VALUE = prop.getProperty("OUT_DATA_STRING_VALUE", OUT_DATA_STRING_VALUE);
			BACKUP_DATA_STRING_VALUE = prop.getProperty("BACKUP_DATA_STRING_VALUE", BACKUP_DATA_STRING_VALUE);
			// parseBoolean yields true only for "true" in any letter case, so a value such as
			// "yes" or "1" turns sending off.
			DATA_TRANSMITTER_ENABLED = Boolean.parseBoolean(prop.getProperty("DATA_TRANSMITTER_ENABLED", Boolean.toString(DATA_TRANSMITTER_ENABLED)).trim());
			SERVER_IP = prop.getProperty("SERVER_IP", SERVER_IP);
			// A non-numeric SERVER_PORT makes parseInt throw NumberFormatException, which is not
			// caught here and leaves the constructor after the streams are closed.
			SERVER_PORT = Integer.parseInt(prop.getProperty("SERVER_PORT", Integer.toString(SERVER_PORT)).trim());

		} catch (FileNotFoundException e) {
			// Without config.ini every value keeps its default.
			return;
		} finally {
			if (is != null) {
				is.close();
			}

			if (isr != null) {
				isr.close();
			}
		}
	}

	public static String getPOSid() {
		return POSid;
	}

	public String getIN_DATA_STRING_VALUE() {
		return IN_DATA_STRING_VALUE;
	}

	public String getOUT_DATA_STRING_VALUE() {
		return OUT_DATA_STRING_VALUE;
	}

	public String getBACKUP_DATA_STRING_VALUE() {
		return BACKUP_DATA_STRING_VALUE;
	}

	public String getSERVER_IP() {
		return SERVER_IP;
	}

	public int getSERVER_PORT() {
		return SERVER_PORT;
	}

	public boolean getDATA_TRANSMITTER_ENABLED() {
		return DATA_TRANSMITTER_ENABLED;
	}
}
