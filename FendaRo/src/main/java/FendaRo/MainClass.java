/*
 * Provides the service entry points: main builds a ServiceThread for localhost port 2188 and
 * starts it. stop ends the process through stopServer, but only while that thread is still
 * running, and it relies on main having set service first.
 */
package FendaRo;

public class MainClass {

	private static ServiceThread service = null;
	private static int port = 2188;
	private static String server = "localhost";
	private static PrintMessage msg = new PrintMessage();

	public static void main(String[] args) {

		service = new ServiceThread(server, port);
		msg.out("Запуск службы...");
		service.start();
		msg.out("Service started...");
	}

	public static void stop(String[] args) {
		msg.out("Остановка службы...");
		if (service.isAlive()) {
			service.stopServer();
		}
	}
}
