/*
 * Builds and parses a calibration command packet. The superclass writes and reads the header, and
 * this class overlays it with a fixed little-endian block of calibration settings at byte offsets
 * 7 to 71, followed by a variable run of parameter bytes from offset 72. writeTo() and readFrom()
 * use the same offset constants. The length field at offset 8 links them: writeTo() derives it
 * from numParamBytes, and readFrom() derives numParamBytes back from it.
 */
package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

import java.util.Arrays;

public class CalibrationCommandPacket extends HrdCommandPacket
    implements Packable {

    /**
     * Passed to the superclass as the command type.
     */
    public static final int CMD_TYPE = 8;
	    
    public static final int INT_SIZE = 4;	    
    public static final int FLOAT_SIZE = 4;	    
    public static final int BYTE_SIZE = 1;	    
  
    public static final byte AMPLITUDEUNIT_VOLT = 1;
    public static final byte AMPLITUDEUNIT_AMP = 0;
    public static final byte ATTENUATION_INS_CHOICE = 0;
    public static final byte ATTENUATION_NONE = 1;
    public static final byte ATTENUATION_BY10X = 2;
    public static final byte ATTENUATION_BY100X = 3;
    public static final byte ATTENUATION_BY1000X = 4;
    /**
     * Fixed width of the identifier field, so the parameter bytes start at 40 + 32 = 72.
     */
    public static final int ID_LENGTH = 32;

    private static final int OFFSET_TO_SUBTYPE = 7;
    private static final int OFFSET_TO_LENGTH = OFFSET_TO_SUBTYPE + 1;
    /**
     * The two-byte length field at 8 and 9 puts the channel byte at 10 and the control byte at 11.
     */
    private static final int OFFSET_TO_CHANNEL = OFFSET_TO_LENGTH + 2;
    
    private static final int OFFSET_TO_CTRL = OFFSET_TO_CHANNEL + BYTE_SIZE;
    /**
     * Attenuation sits at 14, the unit at 15, and five four-byte floats at 16, 20, 24, 28 and 32.
     */
    private static final int OFFSET_TO_ATTEN = 14;
    private static final int OFFSET_TO_UNIT = OFFSET_TO_ATTEN + BYTE_SIZE;
    private static final int OFFSET_TO_AMPLITUDE = OFFSET_TO_UNIT + BYTE_SIZE;	    
    private static final int OFFSET_TO_DCOFFSET = OFFSET_TO_AMPLITUDE + FLOAT_SIZE;
    private static final int OFFSET_TO_TON =  OFFSET_TO_DCOFFSET + FLOAT_SIZE;
    private static final int OFFSET_TO_RAMPDUR = OFFSET_TO_TON + FLOAT_SIZE;	    
    private static final int OFFSET_TO_DURATION = OFFSET_TO_RAMPDUR + FLOAT_SIZE;
    private static final int OFFSET_TO_IDENT = 40;
    private static final int OFFSET_TO_PARAMS = OFFSET_TO_IDENT + ID_LENGTH;
    private byte channelBits;
    private byte subtype;
    private byte ctrlLines;
    private byte attenuation;
    private byte amplitudeUnit;
    private float amplitude;
    private float dcOffset;
    private float tOn;
    private float ramp;
    private float duration;
    private String identifier;

    /**
     * Stored as a short. writeTo() copies exactly this many bytes from paramBytes, so the array
     * must be at least this long.
     */
    private short numParamBytes;
    protected byte[] paramBytes;

    public CalibrationCommandPacket(
    	int _timeSecs, int _instrumentID,
	byte _channelBits, byte _subtype, byte _ctrlLines,
	byte _attenuation, byte _amplitudeUnit, float _amplitude,
	float _dcOffset, float _tOn, float _ramp,
	float _duration, 
	String _identifier, int _numParamBytes
    ) {
	super(_timeSecs, _instrumentID, CMD_TYPE);

	this.channelBits = _channelBits;
	this.subtype = _subtype;
	this.ctrlLines = _ctrlLines;
	this.attenuation = _attenuation;
	this.amplitudeUnit = _amplitudeUnit;
	this.amplitude = _amplitude;
	this.dcOffset = _dcOffset;
	this.tOn = _tOn;
	this.ramp = _ramp;
	this.duration = _duration;
	this.identifier = _identifier;
	this.numParamBytes = (short)_numParamBytes;

	// Parameter bytes start as zeros; a negative count makes the array allocation throw.
	paramBytes = new byte[_numParamBytes];
	Arrays.fill(paramBytes, (byte)0);
    }

    public CalibrationCommandPacket(
    	byte[] buffer, int offset, int length
    ) throws InvalidInputException {
    	super(buffer, offset, length);
    }

    public byte getChannelBits() { return channelBits; }
    public byte getSubtype() { return subtype; }
    public byte getCtrlLines() { return ctrlLines; }
    public byte getAttenuation() { return attenuation; }
    public byte getAmplitudeUnit() { return amplitudeUnit; }
    public float getAmplitude() { return amplitude; }
    public float getDcOffset() { return dcOffset; }
    public float getDuration() { return duration; }
    public String getIdentifier() { return identifier; }
    public float getTOn() { return tOn; }
    public float getRamp() { return ramp; }
    public int getNumParamBytes() { return numParamBytes; }
    public byte[] getParamBytes() { return paramBytes; }

    public void setChannelBits(byte newBits) { channelBits = newBits; }
    public void setAttenuation(byte newByte) { attenuation = newByte; }
    public void setAmplitudeUnit(byte newUnit) { amplitudeUnit = newUnit; }
    public void setAmplitude(float newAmplitude) { amplitude = newAmplitude; }
    public void setCtrlLines(byte newLines) { ctrlLines = newLines; }
    public void setDcOffset(float newOffset) { dcOffset = newOffset; }
    public void setDuration(float newDuration) { duration = newDuration; }
    public void setIdentifier(String newID) { identifier = newID; }
    public void setTOn(float newTOn) { tOn = newTOn; }
    public void setRamp(float newRamp) { ramp = newRamp; }
    public void setSubtype(byte newSubtype) { subtype = newSubtype; }

    /**
     * Resizes the parameter array and keeps the leading bytes: with [1,2,3,4], a size of 2 gives
     * [1,2] and a size of 6 gives [1,2,3,4,0,0].
     */
    public void setNumParamBytes(int newNum) {
        byte[] params = new byte[newNum];
	Arrays.fill(params, (byte)0);
	int copyNum = Math.min(newNum, paramBytes.length);
	System.arraycopy(paramBytes, 0, params, 0, copyNum);
	paramBytes = params;
	numParamBytes = (short)newNum;
    }

    /**
     * Leaves numParamBytes unchanged, so call setNumParamBytes() as well when the new array's
     * length differs.
     */
    public void setParamBytes(byte[] newBytes) { paramBytes = newBytes; }

    
    public int getDataLength() {
	// Fixed block plus parameters: 4 parameter bytes give 72 + 4 = 76.
	return OFFSET_TO_PARAMS + getNumParamBytes();
    }

    public void writeTo(byte[] buffer, int offset) {
	// The buffer must hold offset + getDataLength() bytes. The superclass header is written first,
	// then the fields below.
	super.writeTo(buffer, offset);

    	buffer[offset + OFFSET_TO_SUBTYPE] = subtype;

	// length field counts the bytes following the header
	short totalLength = (short)(numParamBytes + OFFSET_TO_PARAMS - OFFSET_TO_CHANNEL);
	// Counts the bytes from the channel byte to the end: 4 parameter bytes give 4 + 72 - 10 = 66.
	LittleEndian.writeShort(buffer, offset + OFFSET_TO_LENGTH, totalLength);
        buffer[offset + OFFSET_TO_CHANNEL] = channelBits;
    	buffer[offset + OFFSET_TO_CTRL] = ctrlLines;
    	buffer[offset + OFFSET_TO_ATTEN] = attenuation;
    	buffer[offset + OFFSET_TO_UNIT] = amplitudeUnit;
	LittleEndian.writeFloat(buffer, offset + OFFSET_TO_AMPLITUDE, amplitude);
	LittleEndian.writeFloat(buffer, offset + OFFSET_TO_DCOFFSET, dcOffset);
	LittleEndian.writeFloat(buffer, offset + OFFSET_TO_TON, tOn);
	LittleEndian.writeFloat(buffer, offset + OFFSET_TO_RAMPDUR, ramp);
	LittleEndian.writeFloat(buffer, offset + OFFSET_TO_DURATION, duration);
	// The identifier gets a fixed 32-byte field at offset 40.
	LittleEndian.writeString(buffer, offset + OFFSET_TO_IDENT, identifier, ID_LENGTH);
	
	// Copies numParamBytes bytes, and throws if paramBytes is shorter.
	System.arraycopy(paramBytes, 0, buffer, offset + OFFSET_TO_PARAMS, numParamBytes);
    }

    public void readFrom(byte[] buffer, int offset, int length)
		    throws InvalidInputException {

	// read the fixed header fields through the base class
	super.readFrom(buffer, offset, 26);

	// Read as a signed short, so a value above 32767 turns negative and then fails the size check
	// below.
	short totalLength = LittleEndian.readShort(buffer, offset + OFFSET_TO_LENGTH);
	// Inverts writeTo(): a length of 66 gives 66 + 10 = 76 total bytes.
	int packetSize = totalLength + OFFSET_TO_CHANNEL;
	// check there's enough bytes to read and the packet holds all fixed fields
	if ( length < packetSize || buffer.length - offset < packetSize
		|| packetSize < OFFSET_TO_PARAMS )
	{
		// Thrown in three cases: the caller's length or the buffer's remaining bytes fall short of
		// the packet, or the packet is smaller than the 72-byte fixed block, which would give a
		// negative parameter count.
		throw new InvalidInputException("CalibrationCommandPacket");
	}
	
	// A length of 66 gives 66 - 72 + 10 = 4 parameter bytes; the check above keeps this at zero or
	// more.
	this.numParamBytes = (short)(totalLength - OFFSET_TO_PARAMS + OFFSET_TO_CHANNEL);
	
    	this.channelBits = buffer[offset + OFFSET_TO_CHANNEL];
    	this.subtype = buffer[offset + OFFSET_TO_SUBTYPE];
    	this.ctrlLines = buffer[offset + OFFSET_TO_CTRL];
    	this.attenuation = buffer[offset + OFFSET_TO_ATTEN];
    	this.amplitudeUnit = buffer[offset + OFFSET_TO_UNIT];
	this.amplitude = LittleEndian.readFloat(buffer, offset + OFFSET_TO_AMPLITUDE);
	this.dcOffset = LittleEndian.readFloat(buffer, offset + OFFSET_TO_DCOFFSET);
	this.tOn = LittleEndian.readFloat(buffer, offset + OFFSET_TO_TON);
	this.ramp = LittleEndian.readFloat(buffer, offset + OFFSET_TO_RAMPDUR);
	this.duration = LittleEndian.readFloat(buffer, offset + OFFSET_TO_DURATION);
	this.identifier = LittleEndian.readString(buffer, offset + OFFSET_TO_IDENT, ID_LENGTH);

    	// A fresh array sized from the packet replaces any earlier one.
    	paramBytes = new byte[numParamBytes];
	System.arraycopy(buffer, offset + OFFSET_TO_PARAMS, paramBytes, 0, numParamBytes);
    }

   public String toString() {
    	return "CalibrationCommand " + getSubtype() + 
	    " for instrument " + getInstrumentID();
    }
}
