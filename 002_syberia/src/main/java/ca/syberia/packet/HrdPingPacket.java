package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

/**
<h3>HrdPingPacket</h3>

A <code>HrdPingPacket</code> is a ping command to an HRD-like device.

@see HrdCommandPacket
*/

public class HrdPingPacket extends HrdCommandPacket
{
	/* ping command type */
	static final int CMD_TYPE = 0x07;

	/** 
	* Creates a HrdPingPacket of given time and instrument.
	*/
	public HrdPingPacket( int timeSecs, int instrumentID )
	{
		// Always produces a default 26-byte command with type 0x07.
		super( timeSecs, instrumentID, CMD_TYPE );
	}

	/** 
	* Creates a HrdPingPacket by interpreting 
	* the byte array containing it.
	*/
	public HrdPingPacket( 
		byte[] buffer,
		int offset, 
		int length
	) throws InvalidInputException
	{
		// The type byte is not checked, so any 26-byte command is accepted as a ping.
		super( buffer, offset, length );
	}

}
