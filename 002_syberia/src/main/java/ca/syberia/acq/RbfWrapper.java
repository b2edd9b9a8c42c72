/*
 * Java side of a native ring buffer library that stores fixed-size packets, as either a data ring
 * buffer or an SOH buffer, told apart by a file tag. The handle field holds the native buffer
 * handle, so a buffer must be created or opened before the other calls. Packet reads allocate a
 * byte array of getPacketSize bytes and let the native side fill it. The array is returned only
 * when the native call returns 0, otherwise null. The SOH methods follow the same pattern with
 * fixed label and calibration bundle sizes.
 */
package ca.syberia.acq;

import java.io.IOException;

public class RbfWrapper
{
    static
    {
        System.loadLibrary("nmxqjni");
    }

    /**
     * Byte lengths of the arrays handed to readSohLabel and readSohCal; both are 17.
     */
    static final int SOH_LABEL_SIZE = 17;
    static final int BUNDLE_SIZE = 17;

    /**
     * File tags passed to the native create and open calls, chosen by the isDataRbf flags below.
     */
    static final int TAG_PACKET_RINGBUFFER = 0x2b;
    static final int TAG_PACKET_SOHBUFFER  = 0x2c;

    public int handle = 0;   /* used to store the handle to the C RBF */

    private native int readYFileHeader();

    /** returns the archive YFile header.
     *
     *  @throws IOException if the header could not be read
     */
    public YFile getYFileHeader() throws IOException
    {
        int yfl;
        yfl = readYFileHeader();
        if (yfl != 0)
        {
            return new YFile(yfl);
        }
        throw new IOException("error reading YFile header");
    }


    public void finalize()
    {
        // Closes the native buffer when the object is collected.
        closeRingBuffer();
    }

    public boolean isOpen()
    {
        if (handle != 0) return true;
        return false;
    }


    public int createRingBuffer(String fileName, int size,
                    int serialNo, int type, int yflSize,  boolean isDataRbf)
    {
        // true selects the data ring buffer tag and false the SOH buffer tag, before delegating to
        // the native overload.
        int fileTag = (isDataRbf ? TAG_PACKET_RINGBUFFER
                                    : TAG_PACKET_SOHBUFFER);

        return createRingBuffer(fileName, size,
                                          serialNo,
                                          type,
                                          yflSize,
                                          fileTag);
    }

    public native int createRingBuffer(String fileName, int size,
                    int serialNo, int type, int yflSize, int fileTag);

    public int openRingBuffer(String fileName, boolean isDataRbf)
    {
        int fileTag = (isDataRbf ? TAG_PACKET_RINGBUFFER
                                    : TAG_PACKET_SOHBUFFER);

        return openRingBuffer(fileName, fileTag);
    }

    public native int openRingBuffer(String fileName, int fileTag);

    public native int closeRingBuffer();

    public native int resetRingBuffer();

    public native int getPacketSize();

    public native int getPacketCount();

    public native int getLastExtracted();

    public native int setWrap(boolean value);

    public native int setAppendBuffer(int bufHandle, int bufferSize);

    public native int setInsertBuffer(int bufHandle);

    public native int flushAppendBuffer();

    public native int flushInsertBuffer();

    public native int setReadBuffer(int bufHandle);

    public native int setIndexBuffer(int bufHandle);

    /**
     *   @return -1 if an error occured
     */
    public native int addPacket(byte[] packet);

    /**
     *   @return -1 if an error occured
     */
    public native int insertPacket(byte[] packet, int index);

    /**
     * returns number of packets
     * =< 0 if an error occured
     */
    public native int readInfo();

    public native long getStartTime();

    public long getEndTime()
    {
        // The end time is the index time of the newest entry.
        return getIndexTime(getNewestEntry());
    }

    private native int readPacket(byte[] packet, int index);

    public byte[] getPacket(int index)
    {
        // The array is sized from the open ring buffer, so a buffer must be open before reading.
        byte[] packet = new byte[getPacketSize()];
        if (readPacket(packet, index) == 0) return packet;
        return null;
    }

    private native int readNextPacket(byte[] packet);

    public byte[] getNextPacket()
    {
        byte[] packet = new byte[getPacketSize()];
        if (readNextPacket(packet) == 0) return packet;
        return null;
    }

    private native int findFirstPacket(byte[] packet, long startTime, long endTime);

    public byte[] extractFirstPacket(long startTime, long endTime)
    {
        byte [] packet = new byte[getPacketSize()];

        // A native 0 means a packet within the time range was copied into the array; any other
        // value yields null.
        if (findFirstPacket(packet,startTime,endTime) == 0)
        {
            return packet;
        }
        else
            return null;
    }



    private native int findNextPacket (byte[] packet,
                                       long startTime, long endTime);

    public byte[] extractNextPacket(long startTime, long endTime)
    {
        // Same contract as extractFirstPacket: the array is returned only on a native 0, otherwise
        // null.
        byte[] packet = new byte[getPacketSize()];
        if (findNextPacket(packet,startTime,endTime) == 0){
            return packet;
        }
        else return null;
    }

    public native long getIndexTime(int index);



/*
    ** **************  SOH Buffer Methods ***************** **
*/
    public native int addSohLabel(int channel, byte[] label);

    private native int readSohLabel(int channel, byte[] label);

    public byte[] getSohLabel(int channel)
    {
        byte[] label = new byte[SOH_LABEL_SIZE];
        // Returns the 17-byte label for the channel only when the native read succeeds, otherwise
        // null.
        if (readSohLabel(channel, label) == 0) return label;
        return null;
    }

    public native int addSohCal(byte[] calBundle);

    private native int readSohCal(int channel, byte[] calBundle);

    public byte[] getSohCalBundle(int channel)
    {
        byte[] bundle = new byte[BUNDLE_SIZE];
        // Same pattern for the channel's calibration bundle.
        if (readSohCal(channel, bundle) == 0) return bundle;
        return null;
    }

    public native int newestSequence();

    public native int getNewestEntry();
    public native int getOldestEntry();
    public native int getMaxEntry();
}
