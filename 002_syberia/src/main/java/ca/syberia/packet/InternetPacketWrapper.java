/*
 * Frames a payload for the network by putting a 12-byte big-endian header in front of it:
 * signature, data type and payload length. It also checks that header on buffers that arrive. Both
 * makeWrappedPacket forms size the buffer as header plus payload, write the header through
 * writeUDPHeader, then copy the payload in at offset 12.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;

/**
* Makes and validates packets bound for the internet.
*/
public class InternetPacketWrapper extends PacketWrapper 
{
    public static final int NMX_SIGNATURE = 0x7ABCDE0F;
	
	static final int SIGNATURE_OFFSET = 0;
	static final int DATA_TYPE_OFFSET = SIGNATURE_OFFSET + 4;
	static final int DATA_LEN_OFFSET  = DATA_TYPE_OFFSET + 4;
	/**
	 * The header is three 4-byte ints, so the payload starts at 12; a 26-byte payload gives a
	 * 38-byte buffer.
	 */
	private static final int OFFSET_TO_DATA = DATA_LEN_OFFSET + 4;

	public byte[] makeWrappedPacket( Packable packet )
	{
		int dataLen = packet.getDataLength();
		int length = OFFSET_TO_DATA + dataLen;
		byte[] buffer = new byte[ length ];
		writeUDPHeader( buffer, packet.getDataType(), packet.getDataLength() );
		packet.writeTo( buffer, OFFSET_TO_DATA );
		return buffer;
	}

	private void writeUDPHeader( byte[] buffer, int type, int len )
	{
		BigEndian.writeInt( buffer, SIGNATURE_OFFSET, NMX_SIGNATURE );
		BigEndian.writeInt( buffer, DATA_TYPE_OFFSET, type );
		BigEndian.writeInt( buffer, DATA_LEN_OFFSET, len );
	}

	public byte[] makeWrappedPacket( byte[] bytes, int type )
	{
		int length = OFFSET_TO_DATA + bytes.length;
		byte[] buffer = new byte[ length ];
		writeUDPHeader( buffer, type, bytes.length );
		System.arraycopy( bytes, 0, buffer, OFFSET_TO_DATA, bytes.length );
		return buffer;
	}

	/**
	* Checks the signature and the data length in the header section of the packet.
	*/
	public boolean isValidPacket( byte[] buffer, int length )
	{
		// A buffer is valid only when the signature matches and the declared payload length plus
		// 12 equals the received length, so a declared 26 needs exactly 38 bytes.
		if (		( BigEndian.readInt( buffer, SIGNATURE_OFFSET ) == NMX_SIGNATURE )
				&&	( BigEndian.readInt( buffer, DATA_LEN_OFFSET ) + OFFSET_TO_DATA == length ) )
		{
			return true;
		}
		else
			return false;
	}

	public int getDataOffset()
	{
		return OFFSET_TO_DATA;
	}
	public static int getDataOffsetAsClassConst() { return OFFSET_TO_DATA; }
	
	public int getDataType( byte[] buffer )
	{
		return BigEndian.readInt( buffer, DATA_TYPE_OFFSET );
	}

	public int getDataLength( byte[] buffer )
	{
		return BigEndian.readInt( buffer, DATA_LEN_OFFSET );
	}
}
