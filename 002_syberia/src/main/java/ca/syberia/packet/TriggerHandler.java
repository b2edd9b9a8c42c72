/*
 * Callback that receives each TriggerPacket handed to it, for example by TriggerDistributor.
 */
package ca.syberia.packet;

public interface  TriggerHandler
{
	public void put( TriggerPacket pkt );
}
