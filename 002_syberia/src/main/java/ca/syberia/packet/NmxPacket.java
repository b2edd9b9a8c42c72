package ca.syberia.packet;

import ca.syberia.util.IntegerHelper;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NmxDateFormat;

/**
<h3>NmxPacket</h3>

A <code>NmxPacket</code> contains a non-HRD data message.

NmxPacket is a network-ready representation, and can be transmitted or stored as is.
It knows how to write itself to a byte array, and how to read itself from 
a byte array.


<p>
<b>NMX packet format:</b>
<pre>
	offset	data	    type		description
	------	----	    ----		-----------
	
	0-3		oldestSeq	int			OSN (Oldest sequence number in ReTx buffer)
	4		pktId		byte		-,DoD,ReTx,pktType (bits 0-4)
	5-8		timeSecs	int			time in seconds
	9-10	timeFrac	short		time fraction
	11-12	instrID		short		instrument ID
	13-16	pktSequence	int			packet sequence number
	
	Note: the OSN is not included in "getStorableBytes()"; offsets
	      within the storable bytes are 4 less than shown above.
</pre>

The header occupies the size of one bundle; it is followed by
bundles of BUNDLE_SIZE bytes each.

@see NmxPacketBuffer
*/

public class NmxPacket extends Packet 
{
	public static final int MSG_TYPE = 1;
	
	/* bitfield mask definitions for packet->id byte */
	public static final byte TYPE_MASK = 0x1F; // bits 0-4 for packet type
	public static final byte RETX_MASK = 0x20; // bit 5
	public static final byte DOD_MASK = 0x40; // bit 6

	/* misc. byte counts */
	public static final int OSN_SIZE = 4;
	/**
	 * guts is one header bundle plus N bundles of 17 bytes. With 59 bundles that is 60*17 = 1020
	 * bytes, or 1024 including the OSN.
	 */
	public static final int BUNDLE_SIZE = 17; // Bundle size in bytes
	public static final int MAX_BUNDLES = 59;
	
	// A null bundle signals that there are no more bundles, and no more data
	// in the packet
	public static final byte NULL_BUNDLE = 0x09;
	
	// field offset definitions
	static final int OFFSET_TO_TIMESECS    = 1;
	
	/**
	 * Offsets are within guts, which excludes the OSN. The 13-byte header is padded to one 17-byte
	 * bundle.
	 */
	static final int OFFSET_TO_TIMEFRAC =  5;
	static final int OFFSET_TO_INSTR_ID =  7;
	static final int OFFSET_TO_SEQUENCE =  9;
	
	public static final String SUBTYPE_NAME = "Nmx";

	/* ============+
	   | Attributes |
	   +-----------*/
	byte[] guts; // the actual data
	
	int oldestSequence;
	/* ==================+
	   | Attributes' end. |
	   +-----------------*/

	/* +--------------+
	   | Construction |
	   +--------------*/

	/** 
	* @param buffer           byte array of packet
	* @param oldestAvailable  oldest sequence number in the ReTx buffer
	*/
	public NmxPacket( byte[] buffer, int oldestAvailable ) throws InvalidInputException
	{
		// The buffer is stored by reference, so setters later change the caller's array.
		if ( isLengthOk( buffer.length ) ) {
			guts = buffer;
			oldestSequence = oldestAvailable;
		}
		else
			throw new InvalidInputException( "NmxPacket" );
	}


	/** 
	* @param buffer   byte array of packet. OSN is first 4 bytes.
	* @param offset	  where to start reading from
	* @param length	  length of data
	*/
	public NmxPacket(
		byte[] buffer,
		int offset,
		int length
	) throws InvalidInputException

	{
		// readFrom consumes the 4-byte OSN first, so length includes it.
		readFrom( buffer, offset, length );
	}
	
	/**
	 * Constraint Checked creation of byte buffer. Checks for destination buffer being large enough
	 * to avoid a overrun...
	 * @param buffer
	 * @param offset
	 * @param length
	 * @param payloadSize
	 * @param headerSize
	 * @throws InvalidInputException
	 */
	public NmxPacket(
			byte[] buffer,
			int offset,
			int length,
			int payloadSize,
			int headerSize)
	throws InvalidInputException {
		// Check inputs
		if (length < 0) {
			throw new InvalidInputException("Input To Create NMX packet invalid!: "+
					"Data Length Specified is Negative!");		
		}
		
		if (offset < 0) {
			throw new InvalidInputException("Input To Create NMX packet invalid: "+
					"Data Offset Specified is Negative!");			
		}
		
		// Check that Data Length Specified is correct!
		if (length !=
			(OSN_SIZE
			+ IntegerHelper.nextClosestDivisible(payloadSize + headerSize, 
												NmxPacket.BUNDLE_SIZE))) 
		{
			throw new InvalidInputException("Input To Create NMX packet invalid: "+
					"Incorrect length!" );
		}
		// Check for offset + length > buffer.length... if so, throw exception
		if (offset + length > buffer.length) {
			throw new InvalidInputException("Input To Create NMX packet invalid: "+
					"Data offset+length > buffer length" );			
		}
		
		// OK, constraints look good, try to read it in.
		readFrom( buffer, offset, length );
	}
	
	/**
	* Copy constructor.
	*/
	public NmxPacket( NmxPacket packet ) 
	{
		this.oldestSequence = packet.oldestSequence;
		// Deep copy, so makeNullPacket can alter the result without touching the source packet.
		this.guts = new byte[ packet.guts.length ];
		System.arraycopy( packet.guts, 0, this.guts, 0, this.guts.length );
	}
	
	/**
	* Make a null (empty) packet out of a real packet.
	*/
	public static NmxPacket makeNullPacket( NmxPacket packet )  
	{
		NmxPacket newpkt;
		
		newpkt = new NmxPacket( packet );
		
		// mark the first bundle after the header as a null bundle
		newpkt.guts[ BUNDLE_SIZE ] = NULL_BUNDLE;
		newpkt.setTimeSeconds(0);
		newpkt.setTimeFraction(0);

		return newpkt;
	}

	/*+-------------------+
	  | Construction end. |
	  +------------------*/

	
	/*-----------+
	 | methods.  |
	 +----------*/
	
	/**
	* Checks that length is over minimum size (header only, 0 bundles).
	*/
	protected boolean isLengthOk( int length ) 
	{
		// Strictly greater, so a 17-byte header-only packet is rejected; at least one byte past
		// the header is needed.
		if ( length > BUNDLE_SIZE )
			return true;
		else
			return false;
	}
	
	/** 
	 * Returns the data type of NMX packets.
	 * @return the type of this DataType.
	 */
	public int getDataType()
	{
		return MSG_TYPE;
	}
	
	/** 
	 * Get the total length of this packet (oldest seq + guts)
	 * @return total length of packet
	 */
	public int getDataLength() 
	{
		// Includes the OSN, matching the bytes writeTo emits.
		return OSN_SIZE + guts.length;
	}
	
	/** 
	 * Writes packet oldestSequence + guts to a byte array.
	 * @param dest  output byte array
	 * @param offset where to start writing
	 */
	public void writeTo( byte[] dest, int offset )
	{
		// dest must hold offset + getDataLength() bytes: a little-endian OSN, then guts.
		LittleEndian.writeInt( dest, offset, oldestSequence );
		System.arraycopy( guts, 0, dest, offset + OSN_SIZE, guts.length ); 
	}
	
	/** 
	 * Reads packet from byte array. 
	 * @param buffer    byte array of packet. OSN is first 4 bytes
	 * @param offset	where to start reading from
	 * @param length	length of data
	 */
	public void readFrom( 
		byte[] buffer, 
		int offset,
		int length
	) throws InvalidInputException
	{
		// The OSN is read before the length check. Because length includes the OSN, it is reduced
		// by 4 before checking, so the total must be at least 22.
		oldestSequence = LittleEndian.readInt( buffer, offset );

		offset += OSN_SIZE;
		length -= OSN_SIZE;
		
		if ( isLengthOk( length ) ) {
			guts = new byte[ length ];
			System.arraycopy( buffer, offset, guts, 0, length );
		}
		else {
			throw new InvalidInputException( "NmxPacket" );
		}
	}

	static public int getKeyOf( int type, int channel, int ID )
	{
		// ID goes in the top 16 bits, type in bits 8-15, channel in bits 0-7. For example, ID
		// 0x480C, type 5, channel 7 gives 0x480C0507.
		return (ID << 16)|((type&0xFF) << 8)|(channel&0xFF);
	}
	
	static public int getTypeOf( byte[] buffer, int offset )
	{
		return readTypeFrom( buffer, offset );
	}
	
	/**
	 * For buffers that still start with the OSN, the type byte sits at offset+4.
	 */
	static public int readTypeFrom( byte[] buffer, int offset )
	{
		// the type byte follows the OSN
		return buffer[ offset + OSN_SIZE ]&TYPE_MASK;
	}
	
	static public int getNmxpType(byte[] buffer) {
		// Expects storable bytes (no OSN), where the type byte is at 0.
		return buffer[ 0 ]&TYPE_MASK;
	}
	
	public int getKey() 
	{
		return getKeyOf( getType(), getChannel(), getInstrumentID() );
	}
	
	public int getType() 
	{
		return getNmxpType(guts);
	}
	
	public boolean isReTx() {
		if ( ( guts[ 0 ]&RETX_MASK ) == RETX_MASK ) {
			return true;
		} else {
			return false;
		}
	}
	
	public boolean isDoD() {
		if ( ( guts[ 0 ]&DOD_MASK ) == DOD_MASK ) {
			return true;
		} else {
			return false;
		}
	}
	
	public void setReTx( boolean reTx ) {
		if ( reTx ) {
			guts[ 0 ] |= RETX_MASK;
		} else {
			// ~RETX_MASK is an int. The compound assignment narrows it back to a byte, clearing
			// only bit 5.
			guts[ 0 ] &= ~RETX_MASK;
		}
	}
	
	public int getInstrumentID()
	{
		return LittleEndian.readShort( guts, OFFSET_TO_INSTR_ID );
	}
	
	public String getInstrumentName() 
	{
		int ID = getInstrumentID();
		return Instrument.getNameOf( ID );
	}
	
	public int getChannel()
	{
		return 0; // NmxPacket is always channel 0
	}


	public String getSubTypeName()
	{
		return SUBTYPE_NAME;
	}

	public void setSequenceNumber( int sequenceNumber ) 
	{	
		LittleEndian.writeInt( guts, OFFSET_TO_SEQUENCE, sequenceNumber );
	}


	public int getSequenceNumber() 
	{
		return  LittleEndian.readInt( guts, OFFSET_TO_SEQUENCE );
	}

	public int getOldestSequence() 
	{
		return oldestSequence;
	}
	
	public void setOldestSequence( int oldestSequenceNumber )
	{
		oldestSequence = oldestSequenceNumber;
	}


	/** 
	 * Get the length of the packet without the OSN, i.e. the header section + bundles.
	 * @return packet length in bytes
	 */
	public int getStorableLength() 
	{
		return guts.length;
	}
	
	/** 
	 * Gets the number of bundles in this packet.
	 * Calculated on the fly based on data length.
	 * @return number of bundles
	 */
	public int getNumBundles()
	{
		// Integer division drops any partial bundle. For example, 1020 bytes gives 60 - 1 = 59.
		return ( getStorableLength() / BUNDLE_SIZE ) - 1; // remove header size
	}

       // timeSeconds is an UInt; getLongSeconds returns it as a long
	public int getTimeSeconds()
	{
		// Signed value. Seconds above 2^31-1 come out negative, which is why getLongSeconds
		// exists.
		return LittleEndian.readInt( guts, OFFSET_TO_TIMESECS );
	}
        
	public long getLongSeconds()
	{
		return LittleEndian.readUInt( guts, OFFSET_TO_TIMESECS );
	}
       
		
	public void setTimeSeconds( int seconds ) {	
		LittleEndian.writeInt( guts, OFFSET_TO_TIMESECS, seconds );
	}
	
	public int getTimeFraction() 
	{
		return 0;
	}
	
	public void setTimeFraction( int frac ) {
		LittleEndian.writeShort( guts, OFFSET_TO_TIMEFRAC, (short)frac );
	}

	/**
	 * Returns the bytes that constitute a packet in <em>storage ready</em> 
	 * format, i.e. the packet without the OSN.
	 * @return the packet bytes without the OSN
	 */
	public byte[] getStorableBytes() 
	{
		// Returns the internal array, not a copy; writing to it changes the packet.
		return guts;
	}

	public double getPacketTime()
	{
		// can't just add seconds+frac, frac is 0.1 msec portion
		return getLongSeconds() + 0.0001 * getTimeFraction();	      
	}


	private static NmxDateFormat hms = new NmxDateFormat( "HH:mm:ss.SSS" );

	protected String getTimeString( double time )
	{
		return hms.format( time );
	}

	protected String getPacketTimeString()
	{
		return hms.format( getPacketTime() );
	}


	public byte getStorableByte(int offset){
		return guts[offset];
	}

	public String toString() 
	{
		String str = getInstrumentName() + "-"
			+ getSubTypeName() + ":"
			+ getSequenceNumber() + " @ "
			+ getPacketTimeString();
		return str;
	}
	
	  		  
}
