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
		if (length <= 17
			|| length > 1020
			|| length % 17 != 0)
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
		final int bundleSize = 17;
		byte[] bundle = new byte[bundleSize];
		int offset = index * bundleSize;
		for (int i = 0; i < bundleSize; i++)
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
