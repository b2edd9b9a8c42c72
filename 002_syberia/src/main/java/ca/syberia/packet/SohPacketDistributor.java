/*
 * Sends each SohPacket to every registered handler, in the order they were added; adding null or a
 * handler already present does nothing.
 */
package ca.syberia.packet;

import java.util.Enumeration;
import java.util.Vector;

public class SohPacketDistributor implements SohPacketHandler
{
	private Vector subscribers = new Vector();

	public void addSubscriber( SohPacketHandler h )
	{
		if (h != null)
		{
			if (!subscribers.contains( h ))
			{
				subscribers.addElement( h );
			}
		}
	}
	
	public void removeSubscriber( SohPacketHandler h )
	{
		subscribers.removeElement( h );
	}
	
	public void put( SohPacket item )
	{
		Enumeration e = subscribers.elements();
		while (e.hasMoreElements())
		{
			SohPacketHandler dph = (SohPacketHandler)e.nextElement();
			// Every subscriber gets the same packet object.
			dph.put( item );
		}
	}

}
