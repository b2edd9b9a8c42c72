package ca.syberia.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
*   A special ServerSocket that makes a callback connection to
*   the client after establishing a primary connection passively.
*   It listens passively for a connection from the client, then
*   closes that connection and establishes a separate connection
*   back to the client.
**/

public class CallbackServer extends ServerSocket {

    // min and max wait between each retry on callback connection
    protected static int MIN_SLEEP = 100; // in milliseconds
    protected static int MAX_SLEEP = 2000; // in milliseconds

    int maxCallbacks = 5; // max number of attempts for callback

    /**
    *   Establishes a CallbackServer at port (same semantics as for
    *   ServerSocket) with maximum connection backlog of length
    *   (same semantics as for ServerSocket), and will attempt up to
    *   maxTries to callback to the client.
    *   @param port user-specified port number, 0 lets the system select
    *   @param backlog  is the maximum length of the queue for incoming connections.
    *   @param maxTries the maximum number of attempts to callback to the client, or
    *   a value <= 0 for system default (currently 5)
    **/
    public CallbackServer(int port, int backlog, int maxTries) throws IOException {
        super(port, backlog);
        // Zero or a negative value keeps the default of 5 attempts.
        if (maxTries > 0) {
            this.maxCallbacks = maxTries;
        }
    }

    private static void sleep(int millis) {
        // An interrupt only cuts the wait short. It is swallowed, and the interrupt status is left
        // cleared.
        try { Thread.sleep(millis); }
        catch (InterruptedException ex) {}
    }

    /**
    *   Accepts an incoming connection to CallbackServer's port,
    *   closes it, then retries a connection back to the client's
    *   address and the port the client connected from. Returns the
    *   callback connection if successful (otherwise throws an
    *   IOException).
    **/

    public Socket accept() throws IOException {

        // accept passive connection from remote client
        Socket s = super.accept();

        // destructure the client port and address for our callback
        InetAddress clientAddr = s.getInetAddress();
        int clientPort = s.getPort();
        s.close(); // close the passive connection

        // attempt a new connection back to the client
        int sleepTime = MIN_SLEEP;
        int tries = 0;
        while (tries < maxCallbacks) {
            // The sleep comes before every attempt, including the first, which gives the client
            // time to start listening. With five tries the waits are 100, 200, 400, 800 and 1600
            // ms, 3100 ms in all. Any wait past 2000 ms is capped at 2000.
            sleep(sleepTime);
            try {
                s = new Socket(clientAddr, clientPort);
                return s;
            }
            catch (IOException ioe) {
                sleepTime *= 2;
                if (sleepTime > MAX_SLEEP) {
                    sleepTime = MAX_SLEEP;
                }
                ++tries;
            }
        }

        // Reached only after every attempt has failed. The last connect exception is not passed
        // on.
        throw
            new IOException(
                "Callback connection refused after " + maxCallbacks
                + " tries"
            );
    }

    /**
    *   Establish a CallbackClient to a CallbackServer at the
    *   IP address and port specified in the parameters. This
    *   returns a Socket that is configured to communicate with
    *   CallbackServer.
    *   @param addr IP address of Callback server
    *   @param port port Callback server is listening for connection on
    *   @param maxWait maximum timeout in milliseconds to wait for callback
    **/

    public static
    Socket connect(InetAddress addr, int port, int maxWait) throws IOException {
        /*
        *   We need to establish a connection with the Callback server
        *   at addr / port. When we do so, we must know which port on
        *   this host the connection was made out from. Then we can
        *   listen passively on that port for the callback to occur.
        */

        // connect to server to get a local port number
        Socket talker = new Socket();
        // Reuse is enabled so the same local port can be bound again by the listener below right
        // after this socket closes.
        talker.setReuseAddress(true);
        talker.connect(new InetSocketAddress(addr, port));

        // The server calls back to exactly this port, so the listener must bind the same number.
        int localPort = talker.getLocalPort();

        // close the connection that gave us our local port number
        talker.close();

        // listen passively for callback on same port we used
        ServerSocket ss = new ServerSocket(localPort, 5);
        // As with ServerSocket, 0 means wait with no limit. When the timeout expires, accept()
        // throws SocketTimeoutException.
        ss.setSoTimeout(maxWait); // milliseconds to wait for connection

        // accept passive connection, then close server-socket passive
        // listening stuff and return callback connection
        try {
            talker = ss.accept();
        } finally {
            // The listener is closed whether accept() succeeds or times out. The accepted socket
            // stays open and belongs to the caller.
            ss.close();
        }
        return talker;
    }
}
