/*
 * Adapts the raw ring buffer reads of RbfWrapper to DataRbfReader. The buffer is opened as a data
 * ring buffer. Each byte packet found within a time range is decoded into a DataPacket and then
 * into a DecompDataPacket.
 */
package ca.syberia.acq;

import ca.syberia.packet.DataPacket;
import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

/*
 * Reads the packets of a data ring buffer as DecompDataPackets.
 */

public class PacketDataRbfReader extends RbfWrapper
	                    implements DataRbfReader {
    
    /**
     * Opens with the data ring buffer tag rather than the SOH tag.
     */
    public int openRingBuffer(String filename) {
       return openRingBuffer(filename, true);
    }
    
    /**   
     *
     * @return a DecompDataPacket, or null if packet is null
     *
     */
    
    private DecompDataPacket makeDecompPacket(byte[] packet) throws IOException
    {
        // A null packet marks the end of the range and passes through as null.
        if (packet == null) return null;
        DataPacket dataPacket = new DataPacket(packet, 0);
        DecompDataPacket decompDataPacket = new DecompDataPacket(dataPacket);
        return decompDataPacket;
    }
    public DecompDataPacket extractFirstDataPacket
                           (long startTime, long endTime) throws IOException
    {
        byte[] packet = extractFirstPacket(startTime,endTime);
        return makeDecompPacket(packet);
    }
    public DecompDataPacket extractNextDataPacket
                         (long startTime, long endTime) throws IOException
    {
        byte[] packet =  extractNextPacket(startTime,endTime);
        return makeDecompPacket(packet);
    }
}
