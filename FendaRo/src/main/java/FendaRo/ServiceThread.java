/*
 * Polls the configured IN folder every five seconds for files whose extension is ksf in any letter
 * case. It passes each one through the TransformToXml steps openSourceFile, readSourceData and
 * checkingIntegrity, then xmlSaveDOMDocument writes it as name.xml in OUT. When sending is
 * enabled, the XML is streamed to the configured server. The source moves to BACKUP as name.bak
 * only after the save and any send succeed; an earlier false result or exception leaves it in IN
 * for the next pass. conf, xml, myFolder and socket are static, shared by all instances, and set
 * by the constructor before run uses them.
 */
package FendaRo;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.xml.parsers.ParserConfigurationException;

public class ServiceThread extends Thread {

	static LoadConfig conf;
	static TransformToXml xml;
	static File myFolder;
	/**
	 * Holds only the connection of the sendFile call in progress and is closed in that call's
	 * finally block.
	 */
	static Socket socket;

	/*
	 * Класс PrintMessage используется для вывода с меткой даты-времени
	 */
	static PrintMessage msg = new PrintMessage();

	/**
	 * If LoadConfig throws, the error is logged and conf keeps its previous value, which is null
	 * on first construction, so the next line then fails.
	 */
	public ServiceThread(String server, int port) {
		try {
			conf = new LoadConfig(server, port);
		} catch (IOException e) {
			msg.err(e.toString());
		}

		msg.out("Service (server address: " + conf.getSERVER_IP() + ", server port: " + conf.getSERVER_PORT() + ")...");

		myFolder = new File(conf.getIN_DATA_STRING_VALUE());
		xml = new TransformToXml();
	}

	/**
	 * Takes the text after the last separator, then after its last dot and compares it lowercased:
	 * /in/A.KSF gives KSF, then ksf, so true, while a name with no dot gives false.
	 */
	private Boolean isKSFExtention(String fullPath) {

		int sepPos = fullPath.lastIndexOf(File.separator);
		String nameAndExt = fullPath.substring(sepPos + 1, fullPath.length());
		int dotPos = nameAndExt.lastIndexOf(".");

		if (dotPos == -1) {
			return false;
		}
		return nameAndExt.substring(dotPos + 1).toLowerCase().equals("ksf");
	}

	/**
	 * Strips the last extension: /in/a.b.ksf gives a.b, and a name with no dot is returned whole;
	 * run uses it for both the .xml and the .bak names.
	 */
	private static String getKSFFileName(String fullPath) {

		int sepPos = fullPath.lastIndexOf(File.separator);
		String fileName = fullPath.substring(sepPos + 1, fullPath.length());
		int dotPos = fileName.lastIndexOf(".");

		if (dotPos == -1) {
			return fileName;
		}
		return fileName.substring(0, dotPos);
	}

	/**
	 * An existing destination is deleted first because renameTo onto an existing file is
	 * platform-dependent; a false result leaves the source in IN.
	 */
	private static Boolean moveToBackup(String source, String dest) {

		File f1 = new File(source);
		File f2 = new File(dest);

		if (f2.exists()) {
			f2.delete();
		}

		return f1.renameTo(f2);
	}

	/**
	 * Sends one frame per connection, in the order the receiver must read it: id as writeUTF, file
	 * length as writeLong, file name as writeUTF, then the raw file bytes.
	 */
	private static boolean sendFile(String filepath, String sn) {

		// получим номер сервера
		int port = conf.getSERVER_PORT();
		String addres = conf.getSERVER_IP();
		InetAddress ipAddress = null;

		try {
			ipAddress = InetAddress.getByName(addres);
			socket = new Socket(ipAddress, port);
		} catch (UnknownHostException e) {
			msg.err(e.toString());
			return false;
		} catch (IOException e) {
			msg.err(e.toString());
			return false;
		}

		FileInputStream in = null;
		try {
			DataOutputStream outD = new DataOutputStream(socket.getOutputStream());
			// An empty POS_ID falls back to sn; a value of only spaces counts as non-empty here
			// and is sent trimmed, so as an empty string.
			if (!LoadConfig.getPOSid().isEmpty()) {
				outD.writeUTF(LoadConfig.getPOSid().trim());
			} else {
				outD.writeUTF(sn);
			}

			File f = new File(filepath);
			// The length is taken before reading, and the loop below streams whatever the file
			// holds while it is read.
			outD.writeLong(f.length());
			outD.writeUTF(f.getName());

			in = new FileInputStream(f);
			// 33554432 is 32 × 1024 × 1024, allocated anew on each call.
			byte[] buffer = new byte[33554432]; // 32Mb
			int count;
			while ((count = in.read(buffer)) != -1) {
				outD.write(buffer, 0, count);
			}

			outD.flush();

			return true;

		} catch (IOException e) {
			msg.err(e.toString());
			return false;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				// The socket is closed on the success path and on every IOException path after
				// connecting.
				socket.close();
			} catch (IOException e) {
				msg.err(e.toString());
			}
		}

	}

	@Override
	public void run() {
		// Runs until an interrupt arrives during the sleep, or until stopServer exits the process.
		while (true) {
			File[] listOfFiles = myFolder.listFiles();

			if (listOfFiles != null) {
				for (int i = 0; i < listOfFiles.length; i++) {
					if (listOfFiles[i].isFile() && isKSFExtention(listOfFiles[i].toString())) {
						// произведем разбор файла и проверим его целостность
						if (xml.openSourceFile(listOfFiles[i].toString())) {
							if (xml.readSourceData()) {
								if (xml.checkingIntegrity()) {
									msg.out("Source opened: " + listOfFiles[i].toString());
									try {
										String destFile = conf.getOUT_DATA_STRING_VALUE() + File.separator
												+ getKSFFileName(listOfFiles[i].toString()) + ".xml";
										if (xml.xmlSaveDOMDocument(destFile)) {
											msg.out("Transmitted to: " + destFile);

											if (conf.getDATA_TRANSMITTER_ENABLED()) {
												if (sendFile(destFile, xml.serial)) {
													msg.out("Sent to server: " + destFile);
												} else {
													// A failed send skips the backup move, so the source
													// stays in IN and is converted and sent again on the
													// next pass.
													continue;
												}
											}

										} else {
											continue;
										}
									} catch (ParserConfigurationException e) {
										// After a parser configuration error the file stays in IN,
										// like after a failed save.
										msg.err(e.toString());
										continue;
									}

									String backupFile = conf.getBACKUP_DATA_STRING_VALUE() + File.separator
											+ getKSFFileName(listOfFiles[i].toString()) + ".bak";
									// When the move fails, the source stays in IN and is processed
									// again on the next pass.
									if (moveToBackup(listOfFiles[i].toString(), backupFile)) {
										msg.out("Saved to backup: " + backupFile);
									}
								}
							}
						}
					}
				}
			}

			try {
				// Waits 5000 ms, five seconds, between folder scans, including after a scan that
				// found nothing.
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				msg.err(e.toString());
				break;
			}

		}
	}

	/**
	 * System.exit ends the whole JVM, including the loop in run, which has no other exit besides
	 * interruption.
	 */
	public void stopServer() {
		msg.out("Service stopped...");
		System.exit(0);
	}

}
