package ca.syberia.packet;

import java.util.Enumeration;
import java.util.Vector;

/*
* Distributes a HrdCommandPacket to its registered subscribers
*/
public class HrdCommandDistributor implements HrdCommandHandler {

    private Vector subscribers = new Vector();


	// Register an HrdCommandHandler client to receive Packets.
	// @param handler: HrdCommandHandler to be registered

	public void addSubscriber(HrdCommandHandler handler) {
		// Null and duplicate handlers are ignored, so each subscriber receives each packet once.
		if (handler != null) {
		    if (!subscribers.contains(handler))
		        subscribers.addElement(handler);
        }
	}


	// Remove an HrdCommandHandler client from the list of subscribers.
	// @param handler: HrdCommandHandler to be removed

	public void removeSubscriber(HrdCommandHandler handler) {
		subscribers.removeElement(handler);
	}

	

	// Distribute the messages to its subscribers
	// @param item: packet to pass to subscribers

	public void put(HrdCommandPacket item) {
		Enumeration e = subscribers.elements();
		while (e.hasMoreElements()) {
			HrdCommandHandler dph = (HrdCommandHandler) e.nextElement();
			// Delivery follows registration order. An exception from one subscriber stops delivery
			// to the subscribers after it.
			dph.put(item);
		}
	}
}
