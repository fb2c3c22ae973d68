/*
 * Starts the upload server by creating a ServerPart; stop ends it through that same instance.
 */
package serverpackage;

public class MainClass {
	static ServerPart srv;

	public MainClass() {
		
	}
	
	public static void main(String[] args) 
	{
		srv = new ServerPart();
	}
	
	public static void stop(String[] args) 
	{
		srv.stopServer();
	}

}
