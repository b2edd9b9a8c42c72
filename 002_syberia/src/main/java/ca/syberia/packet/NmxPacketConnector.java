package ca.syberia.packet;

/**
* <code>NmxPacketConnector</code> allows connection of sources
* and components.  An <code>NmxPacketConnector</code> provides
* a single point of reference for connecting to a target object
* which receives NmxPackets (of any type).  The target may be
* changed (dynamically) using <code>setHandler</code>.
*
* @see Packet
* @see NmxPacketHandler
*/
public class NmxPacketConnector implements NmxPacketHandler 
{
	/**
	 * May be null, either from the constructor or from setHandler.
	 */
	private NmxPacketHandler handler;
        
        public NmxPacketConnector(NmxPacketHandler nmxPacketHandler)
        {
		handler = nmxPacketHandler;
	}

	public void setHandler(NmxPacketHandler nmxPacketHandler)
	{
		handler = nmxPacketHandler;
	}

	/**
	* Pass an NmxPacket to current handler (if not null).
	*/
	public void put(NmxPacket pkt)
        {
		// While there is no handler, packets are dropped silently.
		if (handler!=null)
                {
			handler.put(pkt);
                }
	}

}
