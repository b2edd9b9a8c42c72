package ca.syberia.packet;

import ca.syberia.util.BigEndian;
import ca.syberia.util.Format;
import ca.syberia.util.InvalidInputException;

/** A decompressed data packet is a block of decompressed samples
    of one channel for one continuous chunk of time. It is roughly
    the same as a DataPacket except it contains 4 byte ints instead
    of compressed samples, so the decompression can be done once and
    the resulting data can be used by each of the modules.
    DecompDataPackets may be of any arbitrary length.
*/
public class DecompDataPacket extends Packet {

/** The type identifier for this class of Packet */
public static final int MSG_TYPE = 4;

/** position of key field within packet data */
static final int KEY_POSITION = 0;

/** position of start time field field within packet data */
static final int TIME_POSITION = 4;

/** position of sample count field within packet data */
static final int COUNT_POSITION = 12;

/** position of sample rate field within packet data */
static final int RATE_POSITION = 16;

/** position of actual samples field within packet data */
static final int DATA_POSITION = 20;

/** The key of the channel */
int key;
/** The start time in unix time (integer seconds + fraction) */
double startTime;
/** The sample data as signed decompressed ints */
int[] samples;
/** The number of samples in the packet (samples.length) */
int numSamples;
/** The number of samples per second */
int sampleRate;

/** Constructs a new DecompDataPacket given
        the data values.  */
public DecompDataPacket(int theKey,
            double theStartTime,
            int[] theSamples,
            int numberOfSamples,
            int theSampleRate) {

    key = theKey;
    startTime = theStartTime;
    numSamples = numberOfSamples;
    sampleRate = theSampleRate;

    // Only the first numberOfSamples entries are copied, so theSamples must hold at least that
    // many or arraycopy throws. Later changes to the caller's array do not reach this packet.
    samples = new int[numberOfSamples];
    System.arraycopy(theSamples, 0, samples, 0, numberOfSamples);
}


/** Constructs a new DecompDataPacket given
        a DataPacket to decompress */
public DecompDataPacket(DataPacket packet) {
    key = packet.getKey();
    startTime = packet.getStartTime();
    samples = packet.getSamples();
    // The count is taken from the array itself, so numSamples and samples.length always agree
    // here.
    numSamples = samples.length;
    sampleRate = packet.getSampleRate();
}


/** Constructs a new DecompDataPacket given
        a byte array containing the data */
public DecompDataPacket(byte[] buffer, int offset, int length)
                    throws InvalidInputException{
    readFrom(buffer, offset, length);
}


/** Writes this object to the given buffer */
public void writeTo(byte[] buffer, int offset){
    int ix;

    //just write our portion of the packet header
    BigEndian.writeInt(buffer, offset + KEY_POSITION, key);
    // The start time is an 8-byte double, so the count begins at 12. The layout is key 0-3, time
    // 4-11, count 12-15, rate 16-19, and samples from 20.
    BigEndian.writeDouble(buffer, offset + TIME_POSITION, startTime);
    BigEndian.writeInt(buffer, offset + COUNT_POSITION, numSamples);
    BigEndian.writeInt(buffer, offset + RATE_POSITION, sampleRate);

    // Samples follow the header as 4-byte big-endian ints, so the buffer needs getDataLength()
    // bytes from the original offset.
    offset = offset + DATA_POSITION;
    for(ix=0;ix<numSamples;ix++){
        BigEndian.writeInt(buffer, offset, samples[ix]);
        offset += 4;
    }
}

/** Initializes the data part of this object from the given byte array */
public void readFrom(byte[] buffer, int offset, int length)
                    throws InvalidInputException {
    int ix;

    // The header is read before the length is checked, so the buffer must hold at least 20 bytes
    // from offset.
    key =  BigEndian.readInt(buffer, offset + KEY_POSITION);
    startTime = BigEndian.readDouble(buffer, offset + TIME_POSITION);
    numSamples = BigEndian.readInt(buffer, offset + COUNT_POSITION);
    sampleRate = BigEndian.readInt(buffer, offset + RATE_POSITION);

    // validate the received data
    if(length != getDataLength())
        throw new InvalidInputException("DecompDataPacket");

    // This is reached only when length equals 20 + 4 * count. For example, 100 samples need
    // exactly 420 bytes.
    samples = new int[numSamples];

    offset = offset + DATA_POSITION;
    for(ix=0;ix<numSamples;ix++){
        samples[ix] = BigEndian.readInt(buffer, offset);
        offset += 4;
    }
}

/** The type identifier for this class of Packet */
public int getDataType(){
    return MSG_TYPE;
    }

/** Calculate the amount of data space needed to write this packet's data */
public int getDataLength(){
    // For example, 250 samples need 20 + 1000 = 1020 bytes.
    int length = DATA_POSITION + (4 * numSamples);
    return length;
}

/** Returns the key which identifies the channel for this data */
public int getKey() { return key; }

/** Returns the starting time (unix time) of this data */
public double getStartTime() { return startTime; }

/** Returns the number of samples in this data*/
public int getNumSamples() { return numSamples; }

/** Returns the sample rate of this data*/
public int getSampleRate() { return sampleRate; }

/** Returns a deep copy of the samples in this packet */
public int[] getSamples() {
    // The caller gets its own array, so changing it leaves this packet unchanged.
    int[] clonedSamples = new int[numSamples];
    System.arraycopy(samples, 0, clonedSamples, 0, numSamples);
    return clonedSamples;
}


/** Convert object to a printable format */
public String toString(){
    String str;

    Format ufmt = new Format("%03d");
    Format mfmt = new Format("%02d");
    Format sfmt = new Format("%06.3f");

    // The upper 16 bits of the key give the instrument ID. The low byte is the zero-based channel,
    // which is shown one-based.
    int ID = this.getKey() >> 16;
    int model = Instrument.getModelOf(ID);
    int unit = Instrument.getUnitOf(ID);
    int chan = 1 + (this.getKey() & 0xFF);

    // Only minutes and seconds within the hour are shown. For example, 3725.5 prints as
    // "02:05.500".
    int sec = (int)this.getStartTime();

    str = Instrument.getModelNameOf(model) +
          ufmt.form(unit) +
          "-" +
          chan +
         " @ " +
          mfmt.form((sec % 3600)/60) + ":" + sfmt.form(this.getStartTime() % 60) +
          "  " +
          this.getNumSamples() +
         " samples at " +
          this.getSampleRate() +
         " sps";
    return str;
}

}
