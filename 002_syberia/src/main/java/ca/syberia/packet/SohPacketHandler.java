/*
 * Callback that receives each SohPacket handed to it, for example by SohPacketDistributor.
 */
package ca.syberia.packet;

public interface SohPacketHandler
{
	public void put( SohPacket pkt );
}
