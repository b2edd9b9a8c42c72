/*
 * Holds where alert receivers listen: a port, plus a list of multicast group names. load() fills
 * both from a SimpleParser section headed AlertReceiver. Before load() runs, the port is 31000 and
 * the list is empty.
 */
package ca.syberia.alert;

import ca.syberia.util.SimpleParser;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public
class SimpleAlertReceiverConfig implements AlertReceiverConfig {

    final static int ALERT_PORT = 31000;

    private int port = ALERT_PORT;
    private List mcastGroups = new LinkedList();

    public
    int getPort() {
        return port;
    }

    public
    Iterator getMcastGroups() {
        return mcastGroups.iterator();
    }

    public
    void load(SimpleParser input) throws IOException {
        input.getHeader("AlertReceiver");
        port = input.readInt("Port");
        // Reads each consecutive MulticastGroup line. Groups are appended, so a second load() adds
        // to the groups already held.
        while (input.isNextLineParam("MulticastGroup")) {
            this.mcastGroups.add(
                input.readString("MulticastGroup")
            );
        }
    }
}
