package ca.syberia.net;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

/**
*   This implements a Thread that attempts to open a
*   socket connection with a user specifiable timeout
*   for the connection wait. This is used by calling
*   its static connect() methods to open a new socket.
*   Only the latter methods are accessible outside this
*   class.
**/

public class ConnectTimer implements Runnable {

    private InetAddress address;
    private int port;
    private int timeout;
    private Socket socket = null;
    private IOException ioe = null;
    private Exception exc = null;

    /**
     * Raising timeouts below 100 ms to 100 also stops a zero from turning wait(timeout) into an
     * unbounded wait.
     */
    private ConnectTimer(InetAddress hostAddress, int hostPort, int timeoutMillis) {
        this.address = hostAddress;
        this.port = hostPort;
        // set timeout to never less than 100 millis
        this.timeout = Math.max(timeoutMillis, 100);
    }

    /**
     * The monitor is held from before the worker starts until wait() releases it. The worker's
     * notifyAll() needs that monitor, so it cannot run before this thread is waiting.
     */
    private synchronized Socket open() throws IOException {
        Thread t = new Thread(this);
        // The thread is a daemon, so a connect that never finishes does not keep the JVM running.
        t.setDaemon(true);
        t.start();
        try { this.wait(timeout); }
        catch (InterruptedException ignored) {}
        t.interrupt();
        // Results are checked in order. A socket wins, then an IOException, then any other
        // exception wrapped as an IOException. If none is set, the wait timed out.
        if (socket != null) {
            return socket;
        }
        else if (ioe != null) {
            throw ioe;
        }
        else if (exc != null) {
            throw new IOException(exc.toString());
        }
        else {
            throw new IOException("time out on connect");
        }
    }

    public void run() {
        try { socket = new Socket(address, port); }
        catch (IOException ex) {
            ioe = ex;
        }
        catch (Exception e) {
            exc = e;
        }
        // Wakes open() early on success or failure. If open() has already given up, the notify has
        // no effect.
        synchronized(this) { notifyAll(); }
    }

    /**
    *   Opens the given network host at the given port by
    *   attempting to connect before the expiry of the
    *   given timeout (in milliseconds)
    **/

    public static
    Socket connect(InetAddress hostAddress, int hostPort, int timeoutMillis)
        throws IOException {

        ConnectTimer timer = new ConnectTimer(hostAddress, hostPort, timeoutMillis);
        return timer.open();
    }

    /**
    *   Convenience method to open a TCP/IP connection to a given
    *   host, passed as a string (eg the host's name or dotted
    *   string numeric IP address), at the given port with timeout
    */

    public static
    Socket connect(String hostName, int hostPort, int timeoutMillis)
        throws IOException {

        return connect(InetAddress.getByName(hostName), hostPort, timeoutMillis);
    }
}
