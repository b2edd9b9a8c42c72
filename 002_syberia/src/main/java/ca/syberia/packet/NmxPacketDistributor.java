package ca.syberia.packet;

import java.util.Enumeration;
import java.util.Vector;

/**
* <code>NmxPacketDistributor</code> implements the publish/subscribe pattern 
* for <code>NmxPacket</code> type packets.  Uses the
* <code>NmxPacketHandler</code> approach to channel data
* among objects.
*
* @see NmxPacket
* @see NmxPacketHandler
*/

public class NmxPacketDistributor implements NmxPacketHandler {

	/**
	* Construct a default distributor.
	*/
	public NmxPacketDistributor() {
	}

	/**
	* Add a subscriber to receive packet messages.
	*/
	public void addSubscriber( NmxPacketHandler handler ) {
		// Null and duplicate handlers are ignored, so each subscriber gets a packet once.
		if ( handler != null && !subscribers.contains( handler ) ) {
			subscribers.addElement( handler );
		}
	}
	
	/**
	* remove a subscriber from list.
	*/
	public void removeSubscriber( NmxPacketHandler handler ) {
		// Removing a handler that is not subscribed does nothing.
		subscribers.removeElement( handler ); 
	}
		
	/**
	* put all incoming to subscribers.
	*/
	public void put( NmxPacket item ) {
		// Delivery follows subscription order. Every subscriber receives the same packet object,
		// so one that alters it affects those after it.
		for ( Enumeration e = subscribers.elements(); e.hasMoreElements(); ) {
			NmxPacketHandler dph = (NmxPacketHandler) e.nextElement();
			dph.put( item );
		}
	}

	private Vector subscribers = new Vector();
}
