/*
 * Reads and writes an event record (event type, trigger type, start time, duration and a list of
 * channel names) as a big-endian byte layout. writeTo and readFrom walk the same order: two ints,
 * two doubles, a name count, then one fixed-size slot per name. getDataLength gives the byte count
 * that writeTo fills, and the byte-array constructor just delegates to readFrom.
 */
package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.NmxDateFormat;

public class EventPacket extends Packet {
  public static final int MSG_TYPE = 6;

  /*
    Constants
  */
  private static final NmxDateFormat dateFormat = new NmxDateFormat();

  /**
   * Field sizes in bytes for the wire layout; each channel name takes a fixed 12-byte slot
   * whatever its length.
   */
  private static final int INT_SIZE = 4;
  private static final int DOUBLE_SIZE = 8;
  private static final int NAME_SIZE = 12;


  /*
    Fields
  */

  private int eventType;
  private int triggerType;
  private double start;
  private double duration;
  private String[] chnlNames;

  /*
    Constructors
  */
  public EventPacket(int theEventType, int theTriggerType,
                     double startTime, double durationOfPacket,
                     String[] channelNames) {
    eventType = theEventType;
    triggerType = theTriggerType;
    start = startTime;
    duration = durationOfPacket;
    // The caller's array is kept by reference, not copied, so later changes to it show up in this
    // packet.
    chnlNames = channelNames;
  }

  public EventPacket(byte[] buffer, int offset, int length){
    readFrom(buffer, offset, length);
  }

  /*
    Abstract class implementations
  */
  public int getDataType(){
    return MSG_TYPE;
  }

  public int getDataLength(){
    // The fixed part is 3 ints (12 bytes) plus 2 doubles (16 bytes), 28 bytes in all, then 12 per
    // name; two names give 52 bytes.
    int length = (INT_SIZE * 3)         // eventType, triggerType, dimension of chnlNames
                  + (DOUBLE_SIZE * 2)      // start, duration
                  + (NAME_SIZE * chnlNames.length);
    return length;
  }

  public void writeTo(byte[] buffer, int offset) {
    int i;

    BigEndian.writeInt(buffer, offset, eventType);
    offset += INT_SIZE;
    BigEndian.writeInt(buffer, offset, triggerType);
    offset += INT_SIZE;
    BigEndian.writeDouble(buffer, offset, start);
    offset += DOUBLE_SIZE;
    BigEndian.writeDouble(buffer, offset, duration);
    offset += DOUBLE_SIZE;

    // The count goes before the names so readFrom knows how many 12-byte slots follow.
    BigEndian.writeInt(buffer, offset, chnlNames.length);
    offset += INT_SIZE;
    for (i = 0; i < chnlNames.length; i++) {
      BigEndian.writeString(buffer, offset, chnlNames[i], NAME_SIZE);
      offset += NAME_SIZE;
    }
  }

  public void readFrom(byte[] buffer, int offset, int length) {
    int i;

    eventType = BigEndian.readInt(buffer, offset);
    offset += INT_SIZE;
    triggerType = BigEndian.readInt(buffer, offset);
    offset += INT_SIZE;
    start = BigEndian.readDouble(buffer, offset);
    offset += DOUBLE_SIZE;
    duration = BigEndian.readDouble(buffer, offset);
    offset += DOUBLE_SIZE;

    int trigCount = BigEndian.readInt(buffer, offset);
    // The largest count the given length can hold is the length less the 28 fixed bytes, divided
    // by 12; a length of 52 allows 2. A negative or larger count throws IllegalArgumentException
    // before the array is allocated or any name is read.
    int maxCount = (length - ((INT_SIZE * 3) + (DOUBLE_SIZE * 2))) / NAME_SIZE;
    if (trigCount < 0 || trigCount > maxCount)
        throw new IllegalArgumentException("EventPacket");
    chnlNames = new String[trigCount];
    offset += INT_SIZE;
    for (i = 0; i < trigCount; i++) {
        chnlNames[i] = BigEndian.readString(buffer, offset, NAME_SIZE);
        offset += NAME_SIZE;
    }
  }


  /*
    String conversion
  */
  public String toString() {
    StringBuffer sb = new StringBuffer("Event-");
    sb.append(getTrigType());
    sb.append("/");
    sb.append(getEventType());
    sb.append(" " + dateFormat.format(getStart()));
    sb.append(" dur: " + getDuration());
    sb.append(" trigs: " + getTrigCount());
    return sb.toString();
  }

  /*
    Accessors
  */
  public int getEventType() {
    return eventType;
  }

  public int getTrigType() {
    return triggerType;
  }

  public double getStart() {
    return start;
  }

  public double getDuration() {
    return duration;
  }

  public int getTrigCount() {
    return chnlNames.length;
  }

  public String[] getNames() {
    return chnlNames;
  }
}
