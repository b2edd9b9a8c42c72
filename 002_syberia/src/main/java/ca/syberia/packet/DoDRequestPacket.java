package ca.syberia.packet;

import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

/** A class which encapsulates a HRD download on demand request
    packet. */
public class DoDRequestPacket extends HrdCommandPacket {

/** The type of packet for this class */
final static int CMD_TYPE = 3;

/** position of chanel desc*/
final static int OFFSET_TO_CHANNEL = 7;

/** position of request type (data or soh or shadow )*/
final static int OFFSET_TO_REQTYPE = 8;

/** position of spare field - always zero*/
final static int OFFSET_TO_SPARE_0 = 9;

/** position of starttime field within command header portion of packet*/
final static int OFFSET_TO_START_TIME = 10;

/** position of endttime field within command header portion of packet*/
final static int OFFSET_TO_END_TIME = 14;

/** position of max fill time field within command header portion of packet*/
final static int OFFSET_TO_MAX_TIME = 18;

/** position of spare field - always zero*/
final static int OFFSET_TO_SPARE_2 = 22;

/** Constructs a new instance from given data */
public DoDRequestPacket(int timeSecs,
                        int instrumentID,
                        int channel,
                        int firstTime,
                        int lastTime,
                        int maxTime)
{
    // Request type 0 is decoded by getKeyType as data (1), or as SOH (2) when the channel is 255.
    this(timeSecs, instrumentID, 0, channel,
            firstTime, lastTime, maxTime);
}

/** Constructs a new instance from given data */
public DoDRequestPacket(int timeSecs,
                        int instrumentID,
                        int reqType,
                        int channel,
                        int firstTime,
                        int lastTime,
                        int maxTime)
{
    super(timeSecs, instrumentID, CMD_TYPE);
    // Channel and request type are single bytes, so values above 255 are truncated.
    packet[OFFSET_TO_CHANNEL] = (byte) channel;
    packet[OFFSET_TO_REQTYPE] = (byte) reqType;
    packet[OFFSET_TO_SPARE_0] = (byte) 0;
    // Times are little-endian ints at 10, 14 and 18. Bytes 22-25 are always zero.
    LittleEndian.writeInt(packet, OFFSET_TO_START_TIME, firstTime);
    LittleEndian.writeInt(packet, OFFSET_TO_END_TIME, lastTime);
    LittleEndian.writeInt(packet, OFFSET_TO_MAX_TIME, maxTime);
    LittleEndian.writeInt(packet, OFFSET_TO_SPARE_2, 0);
}


/** Constructs a new DoDRequestPacket from the given byte array. */
public DoDRequestPacket(byte[] buffer, int offset, int length)
                        throws  InvalidInputException
{
    super(buffer, offset, length);
}


// Internal method
private int _getChannel() { return packet[OFFSET_TO_CHANNEL] & 0xFF; }


// Internal method
private int _getKeyType() { return packet[OFFSET_TO_REQTYPE]; }


/** Returns the requested channel number. A data request for
    channel 255 is reported as channel 0. */
public int getChannel() {
    int channel = _getChannel();
    int type = _getKeyType();

    // A raw type 0 on channel 255 is the SOH request, so no real channel number applies.
    if(type == 0 && channel == 255)
        channel = 0;
    return channel;
}


/** Returns the string name of the requested channel: Soh for SOH,
    Snn for streams and the channel number otherwise. */
public String getChannelName() {
    int channel = getChannel();
    // This uses the decoded type, so a raw type 0 on channel 255 yields "Soh".
    int type = getKeyType();
    if(type == 2)
        return "Soh";
    if(type == 6)
        return "S"+channel;
    return ""+channel;
}


/** Returns the type of key being requested - Data or SOH */
public int getKeyType() {
    int channel = _getChannel();
    int type = _getKeyType();
    // A raw type 0 is split by channel: 255 gives 2 (SOH) and any other channel gives 1 (data).
    // Other types are returned as stored. Because the byte is signed, raw values above 127 come
    // back negative.
    if(type == 0){
        if(channel == 255)
            type = 2;
        else
            type = 1;
    }

    return type;
}


/** Returns the start time for the request. Time is
    in unix seconds */
public int getStartTime() {
    return LittleEndian.readInt(packet, OFFSET_TO_START_TIME);
}


/** Returns the max fill time for the request. Time is in unix seconds */
public int getMaxTime() {
    return LittleEndian.readInt(packet, OFFSET_TO_MAX_TIME);
}


/** Returns the end time for the request. Time is
    in unix seconds */
public int getEndTime() {
    return LittleEndian.readInt(packet, OFFSET_TO_END_TIME);
}

/** Returns the key for the requested channel. */
public int getRequestedKey() {
    return getKey();
}


/** Convert to human readable string */
public String toString() {
    String str = "DoDRequest " +
                 getInstrumentName() + ":" +
                 getChannelName() + " " +
                 getStartTime() + "-" +
                 getEndTime();
    return str;
}


}
