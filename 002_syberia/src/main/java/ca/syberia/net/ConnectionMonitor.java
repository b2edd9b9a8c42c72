/*
 * Keeps a list of ConnectionHandler objects that can be counted, logged, pruned of finished ones,
 * or stopped together. Every method is synchronized on the monitor, so adds, scans and removals
 * never interleave.
 */
package ca.syberia.net;

import ca.syberia.util.Log;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public
class ConnectionMonitor {

    private List handlers = new LinkedList();

    public synchronized void addThread(ConnectionHandler handler) {
        this.handlers.add(handler);
    }

    /**
     * Also counts finished handlers until removeDeadThreads() drops them.
     */
    public synchronized int getThreadCount() {
        return handlers.size();
    }

    public synchronized void listAllThreads() {
        int ix = 0;
        for (Iterator iter = handlers.iterator(); iter.hasNext(); ) {
            ConnectionHandler handler = (ConnectionHandler)iter.next();
            Log.report(this, 0, 2, "Thread " + (++ix)+ ": " + handler);
        }
    }

    /**
     * Only drops handlers whose isAlive() is false; it neither stops them nor closes their
     * connections.
     */
    public synchronized void removeDeadThreads() {

        for (Iterator iter = handlers.iterator(); iter.hasNext(); ) {
            ConnectionHandler handler = (ConnectionHandler)iter.next();
            if (!handler.isAlive()) {
                iter.remove();
            }
        }
    }

    /**
     * Calls stop() on each handler before removing it. Per ConnectionHandler, stop() generally
     * leaves the connection open.
     */
    public synchronized void removeAllThreads() {
        for (Iterator iter = handlers.iterator(); iter.hasNext(); ) {
            ConnectionHandler handler = (ConnectionHandler)iter.next();
            handler.stop();
            iter.remove();
        }
    }
}
