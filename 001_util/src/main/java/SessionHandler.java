import java.net.Socket;

/**
 * Application-specific client handler.
 */
public interface SessionHandler {

	/**
	 * Called when there is a connection from the client.
	 */
	void handleSession(Socket socket);
}
