/*
 * Routes each HrdCommandPacket to the one handler registered under the packet's key, held in a
 * Hashtable keyed by Integer; addHandler replaces any earlier handler for that key.
 */
package ca.syberia.packet;

import java.util.Hashtable;

/** Directs a HrdCommandPacket to a handler based on its key **/
public class HrdCommandDispatcher implements HrdCommandHandler{
    Hashtable table = new Hashtable();

    public HrdCommandDispatcher() {
    }


    public void addHandler(HrdCommandHandler handler, int key) {
        table.put(new Integer(key), handler);
    }


    public void removeHandler(int key) {
        table.remove(new Integer(key));
    }


    public void clear() {
        table.clear();
    }


    public HrdCommandHandler getHandler(int key) {
        return ((HrdCommandHandler)table.get(new Integer(key)));
    }


    /**
     * Null packets, and packets whose key has no handler, are dropped without error.
     */
    public void put(HrdCommandPacket packet){
        if (packet != null) {
            int key = packet.getKey();
            HrdCommandHandler handler = getHandler(key);
            if (handler != null) handler.put(packet);
        }
    }
}
