/*
 * Copies one file to another path entirely within the constructor. It reads the source into a byte
 * array sized by available(), then writes that array to the destination, logging each step through
 * the shared PrintMessage. A null argument keeps the matching default path. A missing source ends
 * the work at once, while a failure during the read itself still leaves the buffer allocated, so
 * the write step runs with that buffer.
 */
package FendaRo;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Создание копии файла в другой папке
 * 
 */
public class SecondFile {

	private String sourceFileName = "C:\\first.txt";
	private String destFileName = "C:\\second.txt";
	static PrintMessage msg = new PrintMessage();
	private byte[] buffer = null;

	public SecondFile(String source, String dest) {
		super();

		if (source != null) {
			sourceFileName = source;
		}
		if (dest != null) {
			destFileName = dest;
		}

		int bufSize = 0;

		FileInputStream fileIS = null;
		DataInputStream dataIS = null;

		FileOutputStream fileOS = null;
		DataOutputStream dataOS = null;

		try {
			fileIS = new FileInputStream(sourceFileName);
			dataIS = new DataInputStream(fileIS);
		} catch (FileNotFoundException e) {
			msg.out("Can not find file: " + sourceFileName);
			msg.err(e.toString());
			return;
		}

		try {
			msg.out("File " + sourceFileName + " is open for read");
			// The whole buffer is written and logged below, whatever count this read call returns.
			bufSize = dataIS.available();
			buffer = new byte[bufSize];
			msg.out("Ready for reading " + bufSize + " bytes");
			dataIS.read(buffer, 0, bufSize);
		} catch (FileNotFoundException e) {
			msg.out("Can not read file: " + sourceFileName);
			msg.err(e.toString());
		} catch (IOException e) {
			msg.out("Input/Output error");
			msg.err(e.toString());
		} finally {
			try {
				// Closing dataIS also closes fileIS, and closing a FileInputStream a second time
				// has no effect.
				if (dataIS != null) {
					dataIS.close();
				}
				if (fileIS != null) {
					fileIS.close();
				}
				msg.out("Input stream closed");
			} catch (IOException e) {
				msg.err(e.toString());
			}
		}

		// buffer stays null only when available() or the allocation threw; an empty source gives a
		// zero-length buffer and so an empty destination file.
		if (buffer != null) {
			msg.out("Readed " + buffer.length + " bytes");

			try {
				// FileOutputStream creates the destination or truncates an existing one before
				// writing.
				fileOS = new FileOutputStream(destFileName);
				dataOS = new DataOutputStream(fileOS);

				msg.out("File " + destFileName + " opened on write");
				msg.out("Ready for writing " + buffer.length + " bytes");
				dataOS.write(buffer, 0, buffer.length);
			} catch (FileNotFoundException e) {
				msg.out("Can not write to file: " + destFileName);
				msg.err(e.toString());
			} catch (IOException e) {
				msg.out("Input/Output error");
				msg.err(e.toString());
			} finally {
				try {
					if (dataOS != null) {
						dataOS.close();
					}
					if (fileOS != null) {
						fileOS.close();
					}
					msg.out("Output stream closed");
				} catch (IOException e) {
					msg.err(e.toString());
				}
			}

			msg.out("Writed " + buffer.length + " bytes");
		}
	}
}
