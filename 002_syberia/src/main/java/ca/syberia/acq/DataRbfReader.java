package ca.syberia.acq;

import ca.syberia.packet.DecompDataPacket;

import java.io.IOException;

/*
 * Methods for RBF reading, implemented by Naqs32DataRbfReader and
 * PacketDataRbfReader.
 */
public interface DataRbfReader {

    /**
     * returns 0 for success
     *         1 for sys error code
     */
     int openRingBuffer(String fileName);

    /**
     * returns 0 for success
     *         1 for sys error code
     */
     int closeRingBuffer();

    /**
     * returns integer time, Julian Second
     *         0 for error
     */
    long getStartTime() ;

    /**
     * returns integer time, Julian Second
     *         0 for error
     */
    long getEndTime();


    /** 
     *
     * @return the YFile header
     */
    YFile getYFileHeader() throws IOException;

    /**
     * Returns the first packet for the startTime to endTime range, or null when there is none.
     * Call it before extractNextDataPacket, which returns null once no packet follows.
     */
    DecompDataPacket extractFirstDataPacket(long startTime,
                                                    long endTime)
	                                       throws IOException;
    DecompDataPacket extractNextDataPacket(long startTime,
                                                   long endTime)
	                                      throws IOException;
}
