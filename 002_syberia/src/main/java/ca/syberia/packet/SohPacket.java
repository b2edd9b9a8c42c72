/*
 * Wraps a state-of-health packet from the inherited buffer, always on channel 0. isLengthOk
 * accepts only lengths that are a whole multiple of BUNDLE_SIZE, longer than one bundle and no
 * more than 1020. getBundle copies out a single bundle by its index.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;

public class SohPacket extends NmxPacket
{
	public static final int PACKET_TYPE = 2;
	public static final int SOH_CHANNEL = 0;
	public static final String SUBTYPE_NAME = "Soh";
	public static final int FILE_TAG = 44;
	
	public SohPacket( byte[] buffer, int oldestAvailable )
		throws InvalidInputException
	{
		super( buffer, oldestAvailable );
	}
	
	public SohPacket( byte[] buffer, int offset, int length )
		throws InvalidInputException
	{
		super( buffer, offset, length );
	}
	
	protected boolean isLengthOk( int length )
	{
		if (length <= BUNDLE_SIZE
			|| length > 1020
			|| length % BUNDLE_SIZE != 0)
		{
			return false;
		}
		return true;
	}
	
	public int getChannel()
	{
		return SOH_CHANNEL;
	}
	
	public String getSubTypeName()
	{
		return SUBTYPE_NAME;
	}
	
	public byte[] getBundle( int index )
	{
		byte[] bundle = new byte[BUNDLE_SIZE];
		// Index 0 starts at the first byte of guts; there is no bounds check, so an index past the
		// end throws ArrayIndexOutOfBoundsException.
		int offset = index * BUNDLE_SIZE;
		for (int i = 0; i < BUNDLE_SIZE; i++)
		{
			bundle[i] = guts[offset + i];
		}
		return bundle;
	}
			
	public String toString()
	{
		String str = getInstrumentName()
			+ "-" + getSubTypeName()
			+ ":" + getSequenceNumber()
			+ " bundles:" + getNumBundles()
			+ " @ " + getPacketTimeString();
		return str;
	}

}
