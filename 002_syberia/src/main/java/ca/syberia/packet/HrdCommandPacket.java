package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/**
<h3>HrdCommandPacket</h3>

A <code>HrdCommandPacket</code> is the representation of an HRD command.
It is a network-ready representation, and can be transmitted or stored as is.
It knows how to write itself to a byte array, and how to read itself from 
a byte array.
<br>

<p>
<b>HrdCommandPacket format:</b>
<pre>
	offset	data		type	(present on all packet types)
	------	----		----

	0-1		instrID		short
	2-5		timeInSeconds	int	(UTC time) in seconds
	6		command type	byte
			
</pre>

@see HrdCommandQueue
@see HrdPingPacket
*/

public class HrdCommandPacket extends Packet {

	// the only data type for HRD common packet format
	public final static int DATA_TYPE = 2;

	// corresponding message type
	public final static int MSG_TYPE = 2;

	// field offset definitions
	protected static final int OFFSET_TO_ID = 0;
	protected static final int OFFSET_TO_TIME = 2;
	/**
	 * The type byte follows the 2-byte ID and the 4-byte time, so it sits at offset 6.
	 */
	protected static final int OFFSET_TO_TYPE = 2 + 4 ;

	private int dataLength;
	protected byte[] packet;
	
    
	/**
	 * Used by command subclasses that only need the header fields filled in.
	 */
	protected HrdCommandPacket( int timeSeconds, int instrumentID, int type ) 
	{
	    // Builds a 26-byte packet. Only bytes 0-6 are set here; the rest stay zero.
	    this( timeSeconds, instrumentID, type, 26 );	// default packet length
	}
	
	// read a command packet of the default length from a byte array
	public HrdCommandPacket( 
		byte[] buffer,
		int offset, 
		int length 
	) throws InvalidInputException
	{
		// The reading path always allocates 26 bytes, so readFrom accepts only input of exactly 26
		// bytes.
		dataLength = 26;	
		packet = new byte[dataLength];
		readFrom( buffer, offset, length );
	}

	/**
	 * packetSize must be at least 7, or the write of the type byte at offset 6 throws.
	 */
	public HrdCommandPacket(int timeSeconds, int instrumentID, int type, int packetSize)
	{
	    dataLength = packetSize; 	
		packet = new byte[ dataLength ];

		// build packet
		LittleEndian.writeShort( packet, OFFSET_TO_ID, (short)instrumentID );
		LittleEndian.writeInt( packet, OFFSET_TO_TIME, timeSeconds );
		packet[OFFSET_TO_TYPE] = (byte)type;
	}

	public int getDataType()
	{
		return DATA_TYPE;
	}

	public int getChannel() 
	{
		return 0;
	}

	public int getKeyType()
	{
		return 0;
	}

	public int getKey()
	{
		// Key type and channel are both 0, so only the instrument ID tells HRD command keys apart.
		return NmxPacket.getKeyOf( getKeyType(), getChannel(), getInstrumentID() );
	}

	public int getDataLength()
	{
		return dataLength;
	}

	public void writeTo( byte[] buffer, int offset )
	{
		System.arraycopy( packet, 0, buffer, offset, dataLength );
	}

	/**
	* @throws InvalidInputException if the given length != the data length of this packet
	*/
	public void readFrom( 
		byte[] buffer, 
		int offset,
		int length
	) 
		throws InvalidInputException 
	{
		// the length must match the packet's data length exactly
		if ( length != dataLength )
		{
			throw new InvalidInputException ( "HrdCommandPacket" );
		}

		// Copies exactly dataLength bytes, so buffer must hold offset + dataLength bytes.
		System.arraycopy( buffer, offset, packet, 0, dataLength );
	}

	public static int getTypeOf( byte[] buffer, int offset ) 
	{
		// Reads the type byte of a packet still in a raw buffer without building it. The byte is
		// sign-extended, so values above 0x7F come back negative.
		return buffer[offset + OFFSET_TO_TYPE ];
	}

	public int getType() {
	    	return packet[ OFFSET_TO_TYPE ];
	}

	public int getInstrumentID()
	{
		return LittleEndian.readShort( packet, OFFSET_TO_ID );
	}

	public String getInstrumentName()
	{
		int ID = getInstrumentID();
		return Instrument.getNameOf( ID );
	}

	public int getTime()
	{
		return LittleEndian.readInt( packet, OFFSET_TO_TIME );
	}
	
	public String toString() {
	    return "HrdCommand " + getType() + " inst " + getInstrumentID();
	}

}
