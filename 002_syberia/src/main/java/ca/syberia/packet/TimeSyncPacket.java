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
		if (bundles < 1)
		{
			bundles = 1;
		}
		byte[] buffer = new byte[(bundles+1) * 17];
		Arrays.fill( buffer, (byte)0 );
		buffer[0] = 4;
		final long time10kths = (long)(time * 10000 + .5);
		long timesec = time10kths / 10000;
		long timefrac = time10kths - timesec * 10000;
		LittleEndian.writeInt( buffer, 1, (int) timesec );
		LittleEndian.writeShort( buffer, 5, (short) timefrac );
		LittleEndian.writeShort( buffer, 7, (short) instID );
		buffer[17] = 9;
		return buffer;
	}
	
	public int getTimeFraction()
	{
		return LittleEndian.readShort( guts, 5 );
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
