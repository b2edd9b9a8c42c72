/*
 * Holds the outcome of a calibration and converts it to and from a big-endian byte layout. The
 * layout is two floats (calib, then calper), then six strings each taking its length plus one byte
 * (channel, station, response, recordID, handlerID, userID), then one inSpec byte. getDataLength()
 * sizes that layout, writeTo() emits it, and readFrom() walks it field by field, checking before
 * each field that bytes remain.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;

/**
*   Response to a calibration command. The user of this class
*   sets calib, calper, channel, station and response based on
*   the results of the calibration parameter analysis.
**/

public class CalibrationResponse extends Packet {

    public static final int MSG_TYPE = 195;
    
    private float calib;
    private float calper;
    private String channel;
    private String station;
    private String response;

    // identification of the calibration record and who produced it
    private String recordID;
    private String handlerID;
    private String userID;

    private boolean inSpec;

    /**
     * Takes station before channel, while the byte layout puts channel first.
     */
    public CalibrationResponse(float _calib, float _calper,
        String _station,
    	String _channel, String _response, String _recordID,
	String _handlerID, String _userID, boolean _inSpec
    ) {
    	calib = _calib;
    	calper = _calper;
    	station = _station;
    	channel = _channel;
    	response = _response;
    	recordID = _recordID;
    	handlerID = _handlerID;
    	userID = _userID;
    	inSpec = _inSpec;
    }

    /**
     * Parses the fields straight from the buffer; too little data throws IllegalArgumentException.
     */
    public CalibrationResponse(byte[] buffer, int offset, int length) {
	readFrom(buffer, offset, length);
    }

    public int getDataType() { return MSG_TYPE; }

    /**
     * Every string field must be non-null. Example: channel BHZ, station ABC, response ok,
     * recordID r1, handlerID h and userID u give 8 + 4 + 4 + 3 + 3 + 2 + 2 + 1 = 27.
     */
    public int getDataLength() {
	// size of message is all components in BigEndian notation
	int length =
	    4 /* calib */ + 4 /* calper */ +
	    (channel.length() + 1) /* channel */ +
	    (station.length() + 1) /* station */ +
	    (response.length() + 1) /* response */ +
	    (recordID.length() + 1) /* recordID */ +
	    (handlerID.length() + 1) /* handlerID */ +
	    (userID.length() + 1) /* userID */ +
	    1; /*inSpec */
	return length;
    }

    public void writeTo(byte[] buffer, int offset) throws IllegalArgumentException {
	if (buffer.length < getDataLength()) {
	    throw new IllegalArgumentException("writeTo: buffer too small");
	}

	BigEndian.writeFloat(buffer, offset, calib);
	// Each write advances offset by the size getDataLength() counted for that field, so the two
	// methods must change together.
	offset += 4;
	BigEndian.writeFloat(buffer, offset, calper);
	offset += 4;
	BigEndian.writeString(buffer, offset, channel, channel.length() + 1);
	offset += channel.length() + 1;
	BigEndian.writeString(buffer, offset, station, station.length() + 1);
	offset += station.length() + 1;
	BigEndian.writeString(buffer, offset, response, response.length() + 1);
	offset += response.length() + 1;
	BigEndian.writeString(buffer, offset, recordID, recordID.length() + 1);
	offset += recordID.length() + 1;
	BigEndian.writeString(buffer, offset, handlerID, handlerID.length() + 1);
	offset += handlerID.length() + 1;
	BigEndian.writeString(buffer, offset, userID, userID.length() + 1);
	offset += userID.length() + 1;
	// inSpec takes one byte: 1 for true and 0 for false.
	buffer[offset] = inSpec ? (byte)1 : (byte)0;
	offset++;
    }

    public void readFrom(byte[] buffer, int offset, int length)
        throws IllegalArgumentException {
	// The two floats need 8 bytes; after that, each string needs at least one byte left.
	checkRemaining(buffer, offset, 8);
	calib = BigEndian.readFloat(buffer, offset);
	offset += 4;
	calper = BigEndian.readFloat(buffer, offset);
	offset += 4;
	checkRemaining(buffer, offset, 1);
	// length only caps how far readString may scan; it is not a count of the bytes left.
	channel = BigEndian.readString(buffer, offset, Math.min(length, buffer.length - offset));
	// Skips the string plus the one byte after it, matching the length + 1 that writeTo() used.
	offset += channel.length() + 1;
	checkRemaining(buffer, offset, 1);
	station = BigEndian.readString(buffer, offset, Math.min(length, buffer.length - offset));
	offset += station.length() + 1;
	checkRemaining(buffer, offset, 1);
	response = BigEndian.readString(buffer, offset, Math.min(length, buffer.length - offset));
	offset += response.length() + 1;
	checkRemaining(buffer, offset, 1);
	recordID = BigEndian.readString(buffer, offset, Math.min(length, buffer.length - offset));
	offset += recordID.length() + 1;
	checkRemaining(buffer, offset, 1);
	handlerID = BigEndian.readString(buffer, offset, Math.min(length, buffer.length - offset));
	offset += handlerID.length() + 1;
	checkRemaining(buffer, offset, 1);
	userID = BigEndian.readString(buffer, offset, Math.min(length, buffer.length - offset));
	offset += userID.length() + 1;
	checkRemaining(buffer, offset, 1);
	// Only a byte of exactly 1 reads as true; any other value gives false.
	inSpec = buffer[offset] == (byte)1;
    }

    /**
     * Fails for a negative offset or fewer than the needed bytes: a 10-byte buffer at offset 8 has
     * 2 bytes left, so needing 8 throws.
     */
    private static void checkRemaining(byte[] buffer, int offset, int needed)
        throws IllegalArgumentException {
	if (offset < 0 || buffer.length - offset < needed) {
	    throw new IllegalArgumentException("readFrom: insufficient data.");
	}
    }

    /**
    *   Channel name in "station.channel" form
    **/
    public String getDottedChannelName() {
	// Station comes first: station ABC and channel BHZ give ABC.BHZ.
	return getStation() + "." + getChannel();
    }
   
    public float getCalib() {return calib; }
    public float getCalper() {return calper; }
    public String getChannel() { return channel; }
    public String getStation() { return station; }
    public String getResponse() { return response; }
    public String getRecordID() { return recordID; }
    public String getHandlerID() { return handlerID; }
    public String getUserID() { return userID; }
    public boolean getInSpec() { return inSpec; }

    public String toString() {
	String s = "CalResp: " + getDottedChannelName() +
	    " calib:" + calib + " calper:" + calper + 
	    " ID: " + handlerID + "." + recordID + 
	    " by user " + userID;
	return s;
    }
}
