/*
 * Runs a TCP file-upload server with a small Swing window for its log. The constructor loads the
 * port and storage root from server.ini in the working directory, or keeps defaults, and builds a
 * window whose text area is shared static state. It then starts a RunService thread that accepts
 * connections and gives each socket its own SocketProcessor thread. Each processor reads a serial
 * number, a length and a file name, keeps the target path inside storage, saves the bytes under
 * storage/serial/name and reports to the area. loadConfig must run before RunService is built,
 * because the server socket binds to port.
 */
package serverpackage;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ServerPart {

	/**
	 * Defaults to 2188 in loadConfig; LISTEN_PORT in server.ini overrides it.
	 */
	private static int port; // номер порта
	public static Thread thrd; // поток постоянной работы сервиса	
	
	private static DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss"); // формат вывода даты/времени
	private static String curTime; // текущая дата/время сервера
	private static JTextArea area; // поле вывода сообщений для графического интерфейс
	/**
	 * Always ends in a KSEFSTORAGE directory, under the working directory or under STORAGE_PATH.
	 */
	private static String storage; // путь к файлам клиентов
	
	/**
	 * Static synchronized, so out and err share the class lock and never overwrite the shared
	 * curTime between formatting and printing.
	 */
	private static synchronized void out(String o) {
		curTime = formatter.format(Calendar.getInstance().getTime());		
		System.out.println("[" + curTime + "] " + o);		
	}
	
	private static synchronized void err(String e) {
		curTime = formatter.format(Calendar.getInstance().getTime());		
		System.err.println("[" + curTime + "] Error: " + e);		
	}
	
	// не допускаем выхода пути за пределы хранилища
	private static void checkInStorage(File file) throws IOException {
		// The separator is appended to both sides so a sibling such as /srv/KSEFSTORAGE2/a,
		// checked as /srv/KSEFSTORAGE2/a/, does not match root /srv/KSEFSTORAGE/; the storage
		// directory itself still passes.
		String root = new File(storage).getCanonicalPath() + File.separator;
		if (!(file.getCanonicalPath() + File.separator).startsWith(root)) {
			throw new IOException("Недопустимый путь: " + file.getPath());
		}
	}
	
    /**
     * One instance per accepted connection; it owns the socket and closes it when the upload ends
     * or fails.
     */
    private static class SocketProcessor implements Runnable {

        private Socket s;
        private InputStream is;
        private DataInputStream din;
        
        private SocketProcessor(Socket s) throws Throwable {
            this.s = s;
            this.is = s.getInputStream();
            this.din = new DataInputStream(is);
        }

        /**
         * The socket is closed on both the success and the error path, and the finish message is
         * logged either way.
         */
        public void run() {
            try {
                readInputData(din);
                s.close();
            } catch (Throwable t) {
                err(t.toString());
                try {s.close();} catch (Throwable t1) {}
            }
            out("Client " + s.getRemoteSocketAddress().toString() + " processing finished");
        }
        
        /**
         * Wire order is readUTF serial number, readLong size, readUTF file name, then exactly size
         * raw bytes.
         */
        private void readInputData(DataInputStream inputStream) throws Throwable {
        	
            String serialNumber = inputStream.readUTF();
            long fileSize = inputStream.readLong();
            String fileName = inputStream.readUTF();            	            
            // Checked only after the name is read, so a bad header is consumed whole before the
            // connection is dropped.
            if (fileSize < 0) {
            	throw new IOException("Недопустимый размер файла: " + fileSize);
            }
            
            Date curTime = new Date();
            DateFormat dtfrm = DateFormat.getDateTimeInstance();
                      
            area.append("----- Подключение: " + dtfrm.format(curTime) + " -----\n");
            area.append("Серийный номер " + serialNumber + "\n");
            area.append("Имя файла: " + fileName + "\n");
            area.append("Размер файла: " + fileSize + " байт\n");

            File dir = new File(storage + File.separator + serialNumber); //создаем папку для клиента            
            // A serial number that resolves outside storage, such as one containing "..", is
            // rejected before any directory is created.
            checkInStorage(dir);
            if(!dir.exists()) { 
            	// mkdirs also creates the storage root itself if it does not exist yet.
            	dir.mkdirs();
            }	
            
            String path = dir.getPath() + File.separator + fileName; // задаем путь к файлу
            // The client file name is confined the same way as the serial number.
            checkInStorage(new File(path));
            area.append("Путь: " + path + "\n");
            
            byte[] buffer = new byte[64*1024]; // размер буфера 64 Kb
            FileOutputStream outF = new FileOutputStream(path);
            long received = 0;
            try {
            	int count;
            	// читаем, пока не получим заявленный размер файла или конец потока
            	while(received < fileSize
            			&& (count = inputStream.read(buffer, 0, (int) Math.min(buffer.length, fileSize - received))) != -1) {
            		received += count;
            		outF.write(buffer, 0, count);
            	}
            	outF.flush();
            } finally {
            	// Closed in every case, before the incomplete file is deleted below.
            	outF.close();
            }
            // A stream that ends early leaves no partial file: it is deleted and the error is
            // logged by run.
            if (received < fileSize) { // соединение прервано до конца файла
            	new File(path).delete();
            	throw new IOException("Принято " + received + " из " + fileSize + " байт: " + path);
            }
			
			area.append("Файл принят\n");
			area.append("---------------------------------\n");
            area.append("Wait connect...\n");
        }
    }

    ServerPart() {      
    	
    	out("Инициализация...");
    	
    	try {
    		// A missing or unreadable server.ini is handled inside loadConfig by keeping the
    		// defaults, so only other IO errors reach this catch.
    		loadConfig();
        } 
    	
        catch(IOException e) {
        	err(e.toString());
        }
    	
    	out("Server listening port: " + port);
    	out("Запуск сервера...");
    	
    	JFrame f = new JFrame("Сервер КСЕФ");      
    	f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    	f.setSize(350, 250);
    	f.setLayout(new BorderLayout());
    	f.setMinimumSize(new Dimension(350, 250));
    	area = new JTextArea();
    	f.add(area, BorderLayout.NORTH);
    	
    	JButton button = new JButton();
        button.setText("Очистить");
        button.setVisible(true);
        
        button.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				// Clearing also removes the listen header, so it is written back.
				area.setText(null);
				area.append("LISTEN PORT " + port + "\n");
		        area.append("Wait connect...\n");				
			}
		});        
        f.add(button, BorderLayout.SOUTH);
        
    	// Wrapping the area moves it into the scroll pane's viewport, and the pane goes to the
    	// content pane's center.
    	JScrollPane sp = new JScrollPane(area);    	
    	f.getContentPane().add(sp);
        f.setAlwaysOnTop(true);
    	f.setVisible(true);        

    	// Started after the window is built, because the RunService constructor already writes to
    	// area.
    	thrd = new RunService();
    	thrd.start();        
    }
    
    /**
     * Defaults are set first and then overridden by properties; for example, STORAGE_PATH=/data
     * gives storage /data/KSEFSTORAGE.
     */
    public static void loadConfig() throws IOException {               
        File currentDir = new File(".");                
        port = 2188; // значение порта по умолчанию
        storage = currentDir.getCanonicalPath() + File.separator + "KSEFSTORAGE";        
                        
        Properties props = new Properties(); 
        try (FileInputStream in = new FileInputStream(currentDir.getCanonicalPath() + File.separator + "server.ini")) { 
        	props.load(in);
        } 
        catch(IOException e) { 
        	// Leaves the defaults set above in place.
        	return;
        }
        
        if (props.getProperty("LISTEN_PORT") != null) {
    		port = Integer.parseInt(props.getProperty("LISTEN_PORT"));
        }
                
        if (props.getProperty("STORAGE_PATH") != null) {
        	storage = props.getProperty("STORAGE_PATH") + File.separator + "KSEFSTORAGE";
        }
    }

	/**
	 * If binding fails, ss stays null and run returns at once without accepting.
	 */
	private static class RunService extends Thread {
		ServerSocket ss;

		public RunService() {

			try {
				ss = new ServerSocket(port);
			} catch (IOException e) {
				err(e.toString());
				return;
			}
			
			out("Server started...");
			area.append("LISTEN PORT " + port + "\n");
			area.append("Wait connect...\n");
		}

		public void run() {
			// Loops until the JVM exits, starting one handler thread per connection.
			while (ss != null) {
				Socket socket = null;
				try {
					socket = ss.accept();
				} catch (IOException e) {
					err(e.toString());
				}
				try {
					new Thread(new SocketProcessor(socket)).start();
				} catch (Throwable e) {
					err(e.toString());
				}
			}
		}
	}
	
	/**
	 * Exiting the JVM ends the accept loop and any handler threads still running.
	 */
	public void stopServer() {
		out("Остановка сервера...");
		out("Server stopped...");
		System.exit(0);
	}    
}
