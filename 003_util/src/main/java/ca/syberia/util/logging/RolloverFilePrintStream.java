package ca.syberia.util.logging;

import ca.syberia.util.Log;
import ca.syberia.util.files.DiskUser;
import ca.syberia.util.files.RolloverFileHelper;
import ca.syberia.util.files.RolloverFileObserver;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.CharBuffer;
import java.util.List;

/**
 * A convenience class that wraps a PrintStream around an OutputStream that can
 * roll over from one file to another when the file exceeds a configured size.
 * It will attempt to roll over only with a println() method or a print of text
 * ending in a newline.
 * This class implements {@link DiskUser} and so returns all files except the current one
 * for deletion.
 * 
 */
public class RolloverFilePrintStream extends PrintStream implements DiskUser {

	// linefeed; note that this does not use the platform line separator
	private static final char NEWLINE = '\n'; 
	private static final String SEPARATOR = " | ";
    /**
     * These are the per-line bytes added by the header and line end: the digit count of the
     * current epoch millis, the separator and the line separator. Example: 13 + 3 + 1 = 17 where
     * the line separator is a single '\n'. The value is fixed at class load.
     */
    static final int LINE_OVERHEAD = Long.toString(System.currentTimeMillis()).length()
			+ SEPARATOR.length()
			+ System.getProperty("line.separator").length();
	/**
	 * This is 1,048,576 bytes. Above this size a 10% reserve is taken.
	 */
	private static final long DEFAULT_MAX_SIZE = 1024L * 1024L; // 1 megabyte

	/**
	 * Constructs a new PrintStream with the default max file size (roughly 1 megabyte)
	 * 
	 * @param directory directory in which logs should be placed
	 * @param filename name of the file without the sequence number or extension
	 * @return a new PrintStream with an inner CountingOutputStream to control rollovers
	 */
    public static RolloverFilePrintStream create(File directory, String filename) {
		return create(directory, filename, DEFAULT_MAX_SIZE);
	}
	
	/**
	 * Constructs a new PrintStream with the given maximum file size
	 * 
	 * @param directory directory in which logs should be placed
	 * @param filename name of the file without the sequence number or extension
	 * @param maxFileSizeBytes maximum size of a log file
	 * 
	 * @return a new PrintStream with an inner CountingOutputStream to control rollovers
	 */
	public static RolloverFilePrintStream create(File directory, String filename, long maxFileSizeBytes) {
		try {
			return new RolloverFilePrintStream(directory, filename, maxFileSizeBytes);
		} catch (UnsupportedEncodingException e) {
		    // utf-8 is required to be supported by the java platform so this exception should not be thrown
			return null;
		}
	}
	
	private RolloverFilePrintStream(File directory, String filename, long maxSizeBytes)
	throws UnsupportedEncodingException {
		// autoFlush is true, so each println flushes through the buffered file stream.
		super(new CountingOutputStream(directory, filename, maxSizeBytes), true, "UTF-8"); // hard code UTF-8 because setting the encoding can throw an exception
	}

    public void addRolloverFileObserver(RolloverFileObserver observer) { 
		((CountingOutputStream)out).getHelper().addRolloverFileObserver(observer);
	}

    public boolean removeRolloverFileObserver(RolloverFileObserver observer) { 
		return ((CountingOutputStream)out).getHelper().removeRolloverFileObserver(observer);
	}
	
	/**
	 * Returns the current file into which prints go
	 * 
	 * @return the current log file
	 */
	public File getCurrentFile() {
		return ((CountingOutputStream)out).getHelper().getCurrentFile();
	}

	@Override
	public synchronized void println(String x) {
		// Header, text and rollover check run under the stream's lock, so another thread's line
		// can't land between them. Rollover happens only between whole lines.
		printLineHeader();
		super.println(x);
		check();
	}
	
	@Override
	public synchronized void println(char[] s) {
		printLineHeader();
		super.println(s);
		check();
	}

    @Override
    public synchronized void println(boolean x) {
        printLineHeader();
        super.println(x);
        check();
    }
	
    @Override
    public synchronized void println(char x) {
        printLineHeader();
        super.println(x);
        check();
    }
    
    @Override
    public synchronized void println(double x) {
        printLineHeader();
        super.println(x);
        check();
    }
    
    @Override
    public synchronized void println(float x) {
        printLineHeader();
        super.println(x);
        check();
    }
    
    @Override
    public synchronized void println(int x) {
        printLineHeader();
        super.println(x);
        check();
    }

    @Override
    public synchronized void println(long x) {
        printLineHeader();
        super.println(x);
        check();
    }

    @Override
    public synchronized void println(Object x) {
        printLineHeader();
        super.println(x);
        check();
    }
	
	private void check() {
		((CountingOutputStream)out).check();
	}

    /* Override the print methods to do line creation and file rollover checks when a string
     *  ends with a newline. Otherwise, we could get 'null's appearing in the writer.
     */
    @Override
    public void print(String s) {
        // Only text ending in '\n' gets a timestamp header and a rollover check. Other text is
        // written plainly, and its bytes wait for the next check. null and empty strings go to
        // PrintStream, which prints null as "null".
        if (s != null && !s.isEmpty() && s.charAt(s.length() - 1) == NEWLINE) {
            printCharSequenceLine(s);
        }
        else {
            super.print(s);
        }
    }

    @Override
    public void print(char[] s) {
        if (s != null && s.length > 0 && s[s.length - 1] == NEWLINE) {
            printCharSequenceLine(CharBuffer.wrap(s));
        }
        else {
            super.print(s);
        }
    }
    
    /**
     * Synchronized here because the print overrides are not, which keeps header, text and check
     * together.
     */
    private synchronized void printCharSequenceLine(CharSequence s) {
        printLineHeader();
        super.print(s.toString());
        check();
    }
    private void printLineHeader() {
        // Raw epoch milliseconds, not a formatted date.
        super.print(System.currentTimeMillis());
        super.print(SEPARATOR);
    }

	@Override
	public List<File> getDeletableFiles(List<File> files) {
		// Removes the current file from the caller's list in place and returns that same list, so
		// the list must be modifiable.
		files.remove(getCurrentFile());
		return files;
	}

    @Override
    public File[] getDirectories(File path) {
        return new File[]{((CountingOutputStream)out).getHelper().getDirectory()};
    }
	
	@Override
	public long getUnallocatedReservedSpace() {
		RolloverFileHelper helper = ((CountingOutputStream) out).getHelper();
		return helper.getUnallocatedReservedSpace(); 
	}
	
	/**
	 * An OutputStream that rolls/rotates over and over to new files when 
	 * each file reaches a certain size.
	 *
	 */
	static class CountingOutputStream extends OutputStream {
		/** Delegate to manage the old files and creation of the new ones*/
		private final RolloverFileHelper m_helper;
		/** Underlying writer implementation to handle writes of arrays of bytes*/
		private OutputStream m_delegate;
		/**
		 * Counts encoded bytes, not chars. Only write(int) is overridden, and OutputStream routes
		 * array writes through it one byte at a time.
		 */
		private volatile int m_count = 0; // keeps track of the number of bytes written since
		// the last call to check()
		
		/**
		 * Construct a new CountingOutputStream that will roll over files when the files reaches
		 * a certain size.
		 * 
		 * @param maxFileSizeBytes a file that reaches this size will not accept further lines
		 * and a new file will be created.
		 */
		public CountingOutputStream(File directory, String filename, long maxFileSizeBytes) {
		    // Example: a 10 MiB maximum reserves 1 MiB; at or below 1 MiB nothing is reserved.
		    m_helper = new RolloverFileHelper(
					directory,
					filename,
					maxFileSizeBytes,
					(maxFileSizeBytes > DEFAULT_MAX_SIZE) ? maxFileSizeBytes/10 : 0); // reserve 10% of max
			File file = m_helper.getCurrentFile();
		    // Creates missing parent directories before the first file is opened.
		    file.getParentFile().mkdirs();
			setDelegate(file);
		}
		
		/**
		 * A null file is ignored. On failure the previous file keeps taking writes. If no file was
		 * open yet, output is discarded, so writes never reach a null delegate. The count is reset
		 * and the helper told only after a successful switch.
		 */
		private void setDelegate(File file) {
			if (file != null) {
				try {
					// open the new file first, so that the old one takes the writes if it can't be opened
					OutputStream delegate = new BufferedOutputStream(new FileOutputStream(file, true));
					if (m_delegate != null) {
						m_delegate.close();
					}
					m_delegate = delegate;
				    m_count = 0;
				    m_helper.init(file);
				} catch (IOException e) {
				    Log.warning(this, 1, "Could not create " + file, e);
				    if (m_delegate == null) {
				        m_delegate = OutputStream.nullOutputStream();
				    }
				}
			}
		}
		
		RolloverFileHelper getHelper() {
			return m_helper;
		}
		
		/**
		 * Adds the bytes written since the last call to the file size and rolls over
		 * to a new file when required.
		 */
		public synchronized void check() {
			// Pending bytes are folded into the helper's size before asking about rollover, and
			// zeroed so they are not counted twice.
			m_helper.incrementFileSize(m_count);
			m_count = 0;

			File newFile = m_helper.checkRollover();
			if (newFile != null) {
				setDelegate(newFile);
			}
		}

		@Override
		public void write(int b) throws IOException {
			m_delegate.write(b);
			m_count++;
		}

		@Override
		public void flush() throws IOException {
			m_delegate.flush();
		}

		@Override
		public void close() throws IOException {
			// Closes only the file currently open; each earlier file was closed when the stream
			// switched away from it.
			m_delegate.close();
		}
	}
}
