package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;
import ca.syberia.util.NMXPDataBundles;

/**
<h3>DataPacket</h3>
A <code>DataPacket</code> holds the compressed samples of one channel.
<p>
<b>Data packet format</b> (offsets within the storable bytes, i.e. without the OSN):
<pre>
	offset	data	    type		description
	------	----	    ----		-----------
	0		pktId		byte		packet type 1 (bits 0-4)
	1-4		timeSecs	int			time of the first sample in seconds
	5-6		timeFrac	short		time fraction in units of 0.1 msec
	7-8		instrID		short		instrument ID
	9-12	pktSequence	int			packet sequence number
	13		channel		byte		sample rate index (bits 3-7), channel (bits 0-2)
	14-16	firstSample	int24		value of the first sample
</pre>
The header is followed by bundles of compressed differences (see NMXPDataBundles).
The first sample comes from the header and each difference gives the next sample;
the last running sum is not a sample of this packet but the next packet's first sample.
*/
public class DataPacket extends NmxPacket
{
	public static final int PACKET_TYPE = 1;
	public static final String SUBTYPE_NAME = "Data";

	static final int OFFSET_TO_CHANNEL = 13;
	static final int OFFSET_TO_FIRST_SAMPLE = 14;
	static final byte CHANNEL_MASK = 0x07;

	/**
	* @param buffer           byte array of packet, without the OSN
	* @param oldestAvailable  oldest sequence number in the ReTx buffer
	*/
	public DataPacket( byte[] buffer, int oldestAvailable ) throws InvalidInputException
	{
		super( buffer, oldestAvailable );
	}

	/**
	* @param buffer   byte array of packet. OSN is first 4 bytes.
	* @param offset	  where to start reading from
	* @param length	  length of data
	*/
	public DataPacket( byte[] buffer, int offset, int length ) throws InvalidInputException
	{
		super( buffer, offset, length );
	}

	/**
	* Checks for a header and whole bundles.
	*/
	protected boolean isLengthOk( int length )
	{
		return length > BUNDLE_SIZE && length % BUNDLE_SIZE == 0;
	}

	public int getChannel()
	{
		return guts[ OFFSET_TO_CHANNEL ] & CHANNEL_MASK;
	}

	public int getSampleRate()
	{
		return SampleRateTable.getSampleRate( ( guts[ OFFSET_TO_CHANNEL ] & 0xFF ) >> 3 );
	}

	/** @return the time fraction in units of 0.1 msec */
	public int getTimeFraction()
	{
		return LittleEndian.readUShort( guts, OFFSET_TO_TIMEFRAC );
	}

	/** @return the time of the first sample, in seconds since 1970 */
	public double getStartTime()
	{
		return getPacketTime();
	}

	public int getFirstSample()
	{
		return LittleEndian.readInt24( guts, OFFSET_TO_FIRST_SAMPLE );
	}

	/** @return the decompressed samples */
	public int[] getSamples()
	{
		byte[] bundleBytes = new byte[ guts.length - BUNDLE_SIZE ];
		System.arraycopy( guts, BUNDLE_SIZE, bundleBytes, 0, bundleBytes.length );
		NMXPDataBundles bundles = new NMXPDataBundles( getFirstSample(), bundleBytes );
		int[] sums = bundles.getSamples(); // running sums from the first sample
		if ( sums.length == 0 )
			return sums;
		int[] samples = new int[ sums.length ];
		samples[ 0 ] = getFirstSample();
		System.arraycopy( sums, 0, samples, 1, sums.length - 1 );
		return samples;
	}

	public String getSubTypeName()
	{
		return SUBTYPE_NAME;
	}
}
