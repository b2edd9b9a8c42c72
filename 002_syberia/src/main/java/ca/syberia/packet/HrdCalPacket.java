package ca.syberia.packet;

import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/** Calibration command packet.  */
public class HrdCalPacket extends HrdCommandPacket {

/** The type of packet for this class */
final static int CMD_TYPE = 6;


// byte offset in packet for channel bits
static final int CHANNEL_POSITION = 7;

// byte offset in packet for start time seconds
static final int STARTTIME_POSITION = 10;

// byte offset in packet for cal freq
static final int FREQUENCY_POSITION = 14;

// byte offset in packet for the cal amplitude
static final int AMPLITUDE_POSITION = 18;

// byte offset in packet for the cal duration
static final int DURATION_POSITION = 22;

// byte offset in packet for the cal digital enable bits
static final int DIGLINES_POSITION = 24;

// byte offset in packet for the cal type
static final int CALTYPE_POSITION = 25;


/** Constructs an HRD calibration packet from the given data */
public HrdCalPacket( int timeSecs,
                     int instrumentID,
                     int channelBits,
                     int startTime, // secs
                     float frequencyHz,
                     float amplitudeValue,
                     int durationSecs,
                     int digitalBits,
                     int calType) {

	super(timeSecs, instrumentID, CMD_TYPE);
    // The channel bits are a single byte at 7.
    packet[CHANNEL_POSITION] = (byte)channelBits;

    // Fields are little-endian. Bytes 8-9 are not written here.
    LittleEndian.writeInt(packet, STARTTIME_POSITION, startTime);
    LittleEndian.writeFloat(packet, FREQUENCY_POSITION, frequencyHz);
    LittleEndian.writeFloat(packet, AMPLITUDE_POSITION, amplitudeValue);
    // The duration is stored as 16 bits, so values above 32767 come back negative from
    // getDuration.
    LittleEndian.writeShort(packet, DURATION_POSITION, (short) durationSecs);
    // Cal type (25) and digital bits (24) are one byte each.
    packet[CALTYPE_POSITION] = (byte) calType;
    packet[DIGLINES_POSITION] = (byte) digitalBits;
}


/** Constructs a new HrdCalPacket from the given byte array. */
public HrdCalPacket(byte[] buffer, int offset, int length)
										throws  InvalidInputException
{
    super(buffer, offset, length);
}


/** Returns the binary channel bits of the calibrator */
public int getChannelBits() {
    // This returns a signed byte, so a set bit 7 gives a negative value.
    return (packet[CHANNEL_POSITION]);
}


/** Returns the specified start time for calibration. This is
	in unix seconds */
public int getStartTime() {

	return LittleEndian.readInt(packet, STARTTIME_POSITION);
}


/** Returns the calibration frequency in hertz */
public float getFrequency() {

    return LittleEndian.readFloat(packet, FREQUENCY_POSITION);
}


/** Returns the calibration amplitude */
public float getAmplitude() {

    return LittleEndian.readFloat(packet, AMPLITUDE_POSITION);
}


/** Returns the calibration duration in seconds */
public int getDuration() {

    return LittleEndian.readShort(packet, DURATION_POSITION);
}


/** Returns a string representation of the type information of the calibrator */
public String getCalTypeString(){
	int type = getCalType();

    // Only types 1 and 2 are named. Every other value is reported as HRD(V).
    if (type == 1)
       return "Trident(V)";
	else if (type == 2)
        return "Trident(A)";
    else
        return "HRD(V)";
}


/** Returns the binary digital channel bits of the calibrator */
public int getDigitalBits() {
    return (packet[DIGLINES_POSITION]);
}


/** Returns the calibration type of the calibrator */
public int getCalType() {
    return (packet[CALTYPE_POSITION]);
}


/** Convert to printable string */
public String toString(){
	String str;
	Format cfmt = new Format("%2.2x");
	Format rfmt = new Format("%.3f");
	Format afmt = new Format("%.8f");
	
	// The start is shown as seconds into the UTC day. For example, 90061 prints as 3661.
	str = "HrdCalPacket " +
	 getInstrumentName() + " " +
	 getCalTypeString() +
	" CE:" + cfmt.form(getChannelBits()) +
	" DE:" + cfmt.form(getDigitalBits()) +
	" Start:" + (getStartTime()%86400) +
	" Dur:" + getDuration() +
	" Freq:" + rfmt.form(getFrequency()) +
	" Amp:" + afmt.form(getAmplitude());

	return str;
}

}
