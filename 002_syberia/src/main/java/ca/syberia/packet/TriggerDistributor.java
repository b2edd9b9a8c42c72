/*
 * Sends each TriggerPacket to every registered handler, in the order they were added; adding null
 * or a handler already present does nothing.
 */
package ca.syberia.packet;

import java.util.Enumeration;
import java.util.Vector;

public class TriggerDistributor implements TriggerHandler
{
	private Vector subscribers = new Vector();

	public void addSubscriber( TriggerHandler h )
	{
		if (h != null)
		{
			if (!subscribers.contains( h ))
			{
				subscribers.addElement( h );
			}
		}
	}
	
	public void removeSubscriber( TriggerHandler h )
	{
		subscribers.removeElement( h );
	}
	
	public void put( TriggerPacket item )
	{
		Enumeration e = subscribers.elements();
		while (e.hasMoreElements())
		{
			TriggerHandler dph = (TriggerHandler)e.nextElement();
			// Every subscriber gets the same packet object.
			dph.put( item );
		}
	}

}
