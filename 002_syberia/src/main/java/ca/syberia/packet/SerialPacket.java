/*
 * Reads a serial-data packet from the inherited guts buffer, taking the channel, time fraction,
 * byte count and payload from fixed offsets. getPayload copies as many bytes as getPayloadSize
 * allows, and getPayloadSize clamps the little-endian count to the bytes the buffer really holds.
 * toString builds a one-line summary. For channels 16 to 21 it also appends a time stamp from the
 * payload when the payload's first byte selects a layout it knows.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

public class SerialPacket extends NmxPacket
{
	public static final int PACKET_TYPE = 6;
	public static final String SUBTYPE_NAME = "Serial";
	public static final int FILE_TAG = (int)'-'; // or 45
	static final int OFFSET_TO_BYTECOUNT = 13;
	static final int OFFSET_TO_CHANNEL = 15;
	static final int OFFSET_TO_PAYLOAD = 17;
	
	public SerialPacket( byte[] buffer, int oldestAvailable )
		throws InvalidInputException
	{
		super( buffer, oldestAvailable );
	}
	
	public SerialPacket( byte[] buffer, int offset, int length )
		throws InvalidInputException
	{
		super( buffer, offset, length );
	}
	
	public int getChannel()
	{
		// The channel is one byte of a byte array, so it is sign-extended and values above 127
		// come back negative.
		return guts[OFFSET_TO_CHANNEL];
	}
	
	public int getTimeFraction()
	{
		return LittleEndian.readShort( guts, OFFSET_TO_TIMEFRAC );
	}
	
	public int getPayloadSize()
	{
		// clamp the declared byte count to the data actually present
		
		int size = LittleEndian.readShort( guts, OFFSET_TO_BYTECOUNT );
		
		if (size < 0)
		{
			size = 0;
		}
		// For example, with a 40-byte buffer and payload at 17, a declared count of 100 is cut to
		// 23.
		if (size > guts.length - OFFSET_TO_PAYLOAD)
		{
			size = guts.length - OFFSET_TO_PAYLOAD;
		}
		return size;
	}
	
	public String getSubTypeName()
	{
		return "S" + getChannel();
	}
	
	public byte[] getPayload()
	{
		int size = getPayloadSize();
		byte[] buffer = new byte[size];
		if ( size > 0 )
		{
			System.arraycopy( guts, OFFSET_TO_PAYLOAD, buffer, 0, size );				
		}
		return buffer;
	}
	
	public String toString()
	{
		String str = getInstrumentName()
			+ "-" + getSubTypeName()
			+ ":" + getSequenceNumber()
			+ " PayloadSize:" + getPayloadSize()
			+ " @ " + getPacketTimeString();
		
		int channel = getChannel();
		if (channel >= 16 && channel <= 21 && guts.length > OFFSET_TO_PAYLOAD)
		{
			// A first payload byte of 0 means a big-endian double at payload offset 44; 44 plus 8
			// bytes is why 52 payload bytes are required.
			if (guts[OFFSET_TO_PAYLOAD] == 0 && guts.length >= OFFSET_TO_PAYLOAD+52)
			{
				// stamp as double
				double stamp = BigEndian.readDouble( guts, OFFSET_TO_PAYLOAD+44 );
				str = str + " stamp: " + getTimeString( stamp );
			}
			else if (guts[OFFSET_TO_PAYLOAD] == 1)
			{
				// min length
				final int MIN_COAX_PACKET = 65;
				if (guts.length >= MIN_COAX_PACKET)
				{
					boolean isValidTimeStamp = true;
					final int SIZEOF_STAMP = 20;
					final int FIRST_STAMP_BYTE = OFFSET_TO_PAYLOAD + 28;
					final int LAST_STAMP_BYTE = FIRST_STAMP_BYTE + SIZEOF_STAMP;
					// Stamp bytes run from 45 to 64, so a 65-byte minimum is just enough; the loop
					// stops at the first byte outside ASCII 0x20 to 0x3F.
					for (int ix = FIRST_STAMP_BYTE; ix < LAST_STAMP_BYTE && isValidTimeStamp; ix++)
					{
						isValidTimeStamp &= guts[ix] >= 0x20 && guts[ix] < 0x40;
					}
					
					if (isValidTimeStamp)
					{
						str = str + " stamp: " + new String(guts,FIRST_STAMP_BYTE,SIZEOF_STAMP);
					}
				}
			}

		}
		return str;
	}


}
