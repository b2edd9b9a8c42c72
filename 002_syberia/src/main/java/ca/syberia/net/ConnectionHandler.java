package ca.syberia.net;

/**
 * Each implementation runs the work for one connection. start() launches it, stop() halts it
 * without closing the socket, and isAlive() lets ConnectionMonitor drop handlers that have
 * finished.
 */
public
interface ConnectionHandler {

    /**
    *   After constructing the ConnectionHandler, start its
    *   actions (if these involve a separate thread, the method
    *   should return immediately)
    **/
    public abstract void start();

    /**
    *   Stop all actions being done by the ConnectionHandler.
    *   Generally, this method does not close the connection. If
    *   junking the handler, the caller should also close the
    *   connection.
    **/
    public abstract void stop();

    /**
    *   True if some thread is running that originated in
    *   ConnectionHandler. This method can be used to find
    *   inactive ConnectionHandlers.
    **/
    public abstract boolean isAlive();

    /**
    *   String representing name of connection
    **/
    public abstract String connectionName();
}
