package ca.syberia.util;

import ca.syberia.util.progress.ProgressMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Read an input stream into a buffer.
 */

public class DataBuffer implements Sizable {
	
	private static final String BYTES = " bytes";

	/**
	 * Buffer to use when the length of the input stream is unknown.
	 */
	static final int BUFFER_SIZE_IF_NO_CONTENT_LENGTH = 1024;
	
	private static final String DATA_BUFFER = "DataBuffer";

	private final byte[] m_buffer;
	
	/**
	 * Previous constructor; the length is ignored.
	 */
	@Deprecated
	public DataBuffer(byte[] bytes, int length) {
		// The length argument is not used; the whole array is kept as given.
		m_buffer = bytes;
	}
	
	/**
	 * Simple constructor that accepts a byte array. 
	 */
	public DataBuffer(byte[] bytes) {
		// The array is stored, not copied, so later writes to it show through getBuffer().
		m_buffer = bytes;
	}
	
	/**
	 * Construct a byte array from the contents of an input stream
	 * with a specific length. 
	 *  
	 * @param in
	 * @param contentLength
	 * @throws IOException
	 */
	public DataBuffer(InputStream in, int contentLength) throws IOException {
		this(in, contentLength, new ProgressMonitor(DATA_BUFFER));
	}
	
	public DataBuffer(InputStream in, int contentLength, ProgressMonitor monitor) throws IOException {
		this(in, contentLength, monitor, Log.DEBUG);
	}
	
    public DataBuffer(InputStream in, int contentLength, ProgressMonitor monitor, int logVerbosity) throws IOException {
        if (Log.isOn(logVerbosity)) {
            String message = "Reading data block of " + 
                (contentLength < 0 ? "unknown length" : ("" + contentLength + BYTES));
            Log.report(this, 1, logVerbosity, 
                    message + (monitor == null ? "" : " " + monitor.getName()));
        }

		ProgressMonitor readMonitor = new ProgressMonitor(monitor, 99f);
		
        try {
        	// If we don't have a content-length, we need to populate the buffer as we go.
    		if (contentLength > 0) {
    			m_buffer = readWithContentLength(in, contentLength, readMonitor);
    		} else {
    			m_buffer = readWithNoContentLength(in, readMonitor);
    		}
    		
    		// Done with the input stream. 
    		in.close();
    		
        } finally {
        	// If there is a problem reading the stream in,
            try {
            	// make a best effort to close the input stream
                in.close();
            } catch (IOException ignore) {
            }
            // If reading threw, m_buffer was never assigned, so getLength() reports 0 here.
            if (monitor != null) {
            	// Report done, even if there was an error reading it in.
                long total = readMonitor.getTimeElapsed();
                // The rate divides by elapsed time only when that time is positive, which avoids
                // division by zero.
                monitor.setDone(this, logVerbosity, 
                    getLength() +
                    BYTES +
                    (total > 0
                        ? "(" + (getLength() / total) + "kB/s)"
                        : ""));
            }
        }
    }
    
    /**
	 * Fill the buffer with bytes from the input stream when it's unknown how many
	 * to expect. 
	 */
    private byte[] readWithNoContentLength(InputStream in, ProgressMonitor monitor) throws IOException {
    	// This reads fixed 1024-byte chunks until one comes back short. For 2500 bytes the chunks
    	// hold 1024, 1024 and 452. For exactly 2048 bytes a third read returns 0; that chunk is
    	// not kept, so the last kept chunk holds 1024.
    	boolean atEndOfData = false;
    	List<byte[]> buffersRead = new ArrayList<byte[]>(25);
    	int bytesInLastBuffer = 0;
    	while (! atEndOfData) {
    		byte[] buffer = new byte[BUFFER_SIZE_IF_NO_CONTENT_LENGTH];
    		final int bytesRead = readNextBuffer(in, buffer);
    		if (bytesRead > 0) {
    			buffersRead.add(buffer);
    			bytesInLastBuffer = bytesRead;
    		}
    		atEndOfData = bytesRead < buffer.length;
    		if (monitor != null) {
    			// Progress moves one increment per chunk, since the total is unknown.
    			monitor.incrementPercentDone(this, 1, false);
    		}
    	}
    	return concatenateBuffers(buffersRead, BUFFER_SIZE_IF_NO_CONTENT_LENGTH, bytesInLastBuffer);
	}
    
    /**
     * Reads one buffer's worth of data from the input stream or until
     * the end of stream is reached, 
     * which could be less than one buffer's worth. 
     * </p>
     * This method keeps calling in.read() to ensure that we bother to 
     * read a valid buffer even if only 1 byte is read per time due to
     * the nature of the input stream or networking.
     * 
     * @param in
     * @param buffer
     * @return Number of bytes successfully read into the given buffer.
     * @throws IOException if a problem reading from the stream.
     */
    private static int readNextBuffer(InputStream in, byte[] buffer) throws IOException {
		int totalBytesRead = 0;
		int currentBytesRead = 0;
		// This keeps reading until the buffer is full or the stream ends, so a short return means
		// end of stream.
		while (totalBytesRead < buffer.length && 
				(currentBytesRead = in.read(buffer, totalBytesRead, buffer.length - totalBytesRead)) != -1) {
			totalBytesRead += currentBytesRead;
		}
		return totalBytesRead;
	}
    
    /**
     * Concatenates a list of buffers into one single large byte array.
     * This is useful when reading from a source of unknown length.
     * 
     * @param buffers
     * @param sizeOfEachBuffer
     * @param bytesInLastBuffer
     * @return A byte array that contains data from the concatenated buffers.
     */
    private static byte[] concatenateBuffers(List<byte[]> buffers, int sizeOfEachBuffer, int bytesInLastBuffer) {
    	if (buffers.isEmpty()) {
    		return new byte[0];
    	}
    	
    	// Every buffer but the last is full. Three buffers of 1024 with 452 bytes in the last give
    	// 2*1024+452 = 2500 bytes.
    	byte[] bigBuffer = 
    		new byte[(buffers.size() - 1) * sizeOfEachBuffer + bytesInLastBuffer];
    	int offset = 0;
    	Iterator<byte[]> iter = buffers.iterator();
    	while (iter.hasNext()) {
    		byte[] currentBuffer = iter.next();
    		int bytesToCopy = (iter.hasNext() ? sizeOfEachBuffer : bytesInLastBuffer);
			System.arraycopy(currentBuffer, 0, bigBuffer, offset, bytesToCopy);
    		offset += bytesToCopy;
    	}
    	return bigBuffer;
    }
    
    /**
	 * Construct a byte array from the contents of an input stream
	 * with a specific length. 
	 *  
	 * @param in
	 * @param contentLength
	 * @throws IOException
	 */
	private byte[] readWithContentLength(InputStream in, int contentLength, ProgressMonitor monitor) 
		throws IOException {
		
		// There is one progress increment per byte.
		monitor.setNumIncrements(contentLength);
		byte[] buffer = new byte[contentLength];
		int totalBytesRead = 0;
		while (totalBytesRead < contentLength) {
            final int bytesRead = in.read(buffer, totalBytesRead, contentLength - totalBytesRead);
            if (bytesRead < 0) {
            	// A stream that ends early marks progress done before throwing, so the monitor is
            	// not left open.
            	monitor.setDone(this);
                throw new IOException("End of stream reached: " +
                        " Read " + totalBytesRead + " of " + contentLength + BYTES);
            } else {
                totalBytesRead += bytesRead;
            	monitor.increment(this, bytesRead, false);
            }
        }
		return buffer;
	}
	
	public byte[] getBuffer() {
		// This returns the internal array itself, not a copy.
		return m_buffer;
	}
	
	public ByteArray getByteArray() {
		return new ByteArray(m_buffer, 0, this.getLength());
	}

	@Override
	public int sizeof() {
		return (m_buffer == null ? 0 : m_buffer.length);
	}
	
	/**
	 * Get the length of the buffer.
	 */
	public int getLength() {
		return sizeof();
	}

}
