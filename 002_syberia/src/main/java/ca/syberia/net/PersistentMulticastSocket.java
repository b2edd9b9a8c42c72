/*
 * A multicast socket that remembers the groups it joined. When a rejoin interval above zero is
 * set, receive() leaves and rejoins all of those groups once that interval has passed since the
 * last rejoin or since construction. The check runs only when receive() is called, before it
 * blocks.
 */
package ca.syberia.net;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Iterator;
import java.util.LinkedList;

public class PersistentMulticastSocket extends MulticastSocket {

    private int rejoinInterval;
    private long timeOfLastJoin;
    private LinkedList groups = new LinkedList();

    public PersistentMulticastSocket(int port) throws IOException {
        super(port);
        this.timeOfLastJoin = System.currentTimeMillis();
    }

    public PersistentMulticastSocket(int port, int rejoinMillis) throws IOException {
        this(port);
        setRejoinInterval(rejoinMillis);
    }

    /**
     * The group is recorded only after super.joinGroup succeeds, and only once.
     */
    public void joinGroup(InetAddress addr) throws IOException {
        super.joinGroup(addr);
        if (!groups.contains(addr)) {
            groups.add(addr);
        }
    }

    /**
     * Removed from the list first, so even if leaving fails the group is not rejoined later.
     */
    public void leaveGroup(InetAddress addr) throws IOException {
        groups.remove(addr);
        super.leaveGroup(addr);
    }

    /**
     * Calls the superclass methods so the groups list is not changed while it is being iterated.
     * An error on one group is ignored so the rest are still rejoined.
     */
    protected void rejoinAll() {
        for (Iterator iter = groups.iterator(); iter.hasNext(); ) {
            InetAddress addr = (InetAddress)iter.next();
            try { super.leaveGroup(addr); }
            catch (Exception e) {}

            try { super.joinGroup(addr); }
            catch (Exception e) {}
        }
    }

    public void setRejoinInterval(int millis) {
        rejoinInterval = millis;
    }

    public void receive(DatagramPacket dp) throws IOException {

        if (rejoinInterval > 0) {
            long now = System.currentTimeMillis();
            // Masking clears the sign bit, so a clock that stepped back counts as a long wait: a
            // difference of -5 becomes 2147483643, forcing a rejoin.
            int millisSinceJoin = (int)((now - timeOfLastJoin) & Integer.MAX_VALUE);
            if (millisSinceJoin > rejoinInterval) {
                this.rejoinAll();
                this.timeOfLastJoin = now;
            }
        }

        super.receive(dp);

    }
}
