/*
 * Accepts connections on one port in a loop and hands each socket to the SessionHandler on this
 * same thread, so sessions are served one at a time. The accept timeout lets the loop re-check
 * isStayAlive between connections.
 */
import ca.syberia.net.CallbackServer;
import ca.syberia.util.Log;
import ca.syberia.util.Runner;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 *	ServerThread.java -- server thread
 *
 */

public class ServerThread extends Runner {

	private SessionHandler handler;
	private int port;
	private boolean callback;

	public ServerThread(int port, boolean callback, SessionHandler handler) {

		this.port = port;
		this.callback = callback;
		this.handler = handler;
	}

	/**
	 * Get a ServerSocket with selected timeout.
	 */
	private ServerSocket getServerSocket() {

		ServerSocket serverSocket;
		try {

			if (callback) {
				serverSocket = new CallbackServer(port, 1, 0);
			} else {
				serverSocket = new ServerSocket(port, 1);
			}
			// accept blocks for at most 2000 ms and then throws SocketTimeoutException, an
			// InterruptedIOException. run catches it and re-checks whether to keep running.
			serverSocket.setSoTimeout(2000);
			Log.report(this, 1, 2, "Waiting for connections on port " + port);

		} catch (IOException e) {

			Log.report(this, 3, 5, "A network error occurred while trying to set up a connection.");
			Log.report(this, 4, 5, e.toString());
			System.exit(1);
			serverSocket = null;
		}

		return serverSocket;
	}

	/**
	 * Thread entry-point method.
	 */
	public void run() {

		ServerSocket serverSocket = getServerSocket();
		while (isStayAlive()) {
			// This is renewed each pass, and a pass lasts up to the 2 s accept timeout plus
			// however long handleSession takes.
			setWdgTimeout(60);
			try {
				Socket socket = serverSocket.accept();
				if (handler != null) {
					handler.handleSession(socket);
				}
			} catch (InterruptedIOException e) {
				// socket accept() timed out so check our stayAlive flag
			} catch (IOException e) {
				Log.report(this, 52, 4, e.toString());
			}
		}
	}
}
