/*
 * Passes each trigger to one handler that can be replaced; when no handler is set, put drops the
 * packet.
 */
package ca.syberia.packet;

public class TriggerConnector implements TriggerHandler
{
	private TriggerHandler handler;
	
	public TriggerConnector( TriggerHandler h )
	{
		handler = h;
	}
	
	public void setHandler( TriggerHandler h )
	{
		handler = h;
	}
		
	public void put( TriggerPacket pkt )
	{
		if (handler != null)
		{
			handler.put( pkt );
		}
	}

}
