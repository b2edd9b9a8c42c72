/*
 * Wraps a time-synchronisation packet from the inherited buffer. It can also build a new one from
 * an instrument ID and a time, using createTimeSync. That method writes the packet type, the whole
 * seconds, the ten-thousandths of a second and the instrument ID. It then marks the first bundle
 * after the header as a null bundle.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

import java.util.Arrays;

public class TimeSyncPacket extends NmxPacket
{
	public static final int PACKET_TYPE = 4;
	public static final String SUBTYPE_NAME = "TimeSync";
	
	public TimeSyncPacket( byte[] buffer, int oldestAvailable )
		throws InvalidInputException
	{
		super( buffer, oldestAvailable );
	}
	
	public TimeSyncPacket( byte[] buffer, int offset, int length )
		throws InvalidInputException
	{
		super( buffer, offset, length );
	}
	
	public TimeSyncPacket( int instID, double time, int bundles )
		throws InvalidInputException
	{
		super( createTimeSync( instID, time, bundles ), 0 );
	}
		
	protected static byte[] createTimeSync( int instID, double time, int bundles )
	{
		// A count below one is raised to one, so the buffer always has a header bundle and at
		// least one data bundle.
		if (bundles < 1)
		{
			bundles = 1;
		}
		byte[] buffer = new byte[(bundles+1) * BUNDLE_SIZE];
		Arrays.fill( buffer, (byte)0 );
		buffer[0] = PACKET_TYPE;
		// Rounds to the nearest ten-thousandth; for example, 12.34567 s gives 123457, which splits
		// into timesec 12 and timefrac 3457.
		final long time10kths = (long)(time * 10000 + .5);
		long timesec = time10kths / 10000;
		long timefrac = time10kths - timesec * 10000;
		LittleEndian.writeInt( buffer, OFFSET_TO_TIMESECS, (int) timesec );
		LittleEndian.writeShort( buffer, OFFSET_TO_TIMEFRAC, (short) timefrac );
		LittleEndian.writeShort( buffer, OFFSET_TO_INSTR_ID, (short) instID );
		buffer[BUNDLE_SIZE] = NULL_BUNDLE;
		return buffer;
	}
	
	public int getTimeFraction()
	{
		return LittleEndian.readShort( guts, OFFSET_TO_TIMEFRAC );
	}
	
	public String getSubTypeName()
	{
		return SUBTYPE_NAME;
	}

	public String toString()
	{
		String str = getInstrumentName()
			+ "-" + getSubTypeName()
			+ " @ " + getPacketTimeString();
		return str;
	}

}
