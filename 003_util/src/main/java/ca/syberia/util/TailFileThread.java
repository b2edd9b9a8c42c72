/*
 * Follows a growing file: it reads only the lines appended after this thread is built, trims each
 * one, passes it through an optional LineProcessor and appends it with the platform line separator
 * to the caller's StringBuffer. The constructor creates the file if it is missing and records its
 * current length as the read offset. Polling runs only if the file exists by then; otherwise run()
 * finds the flag false and ends at once. Each poll in run() reopens the file, seeks to the saved
 * offset, reads to the end, closes the file, then sleeps. stopPolling() clears the flag and
 * interrupts that sleep.
 */
package ca.syberia.util;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class TailFileThread extends Thread {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private static final String READONLY = "r";

	public static TailFileThread createAndStart(String name, File file,
			int pollRateMillis,
			LineProcessor processor,
			StringBuffer messageDestination) {
		TailFileThread tailFileThread = new TailFileThread(name, file, pollRateMillis, processor, messageDestination);
		tailFileThread.start();
		return tailFileThread;
	}

	private boolean m_isRunning = false;
	private final StringBuffer m_contents;
	private final int m_pollRate;
	private final LineProcessor m_lineProcessor;

	private final File m_file;
	/**
	 * Placeholder until prepareForMonitoring() runs in the constructor and replaces it with the
	 * file length or 0.
	 */
	private long m_offset = Long.MIN_VALUE;

	private TailFileThread(String name, File file,
			int pollRateMillis,
			LineProcessor processor,
			StringBuffer messageDestination) {
		super(name);
		m_file = file;
		m_pollRate = pollRateMillis;
		m_lineProcessor = processor;
		m_contents = messageDestination;
		prepareForMonitoring();
	}

	public void addLine(String aLine) {
		// Blank or null lines are dropped; the processor sees a trimmed, non-empty line, and its
		// result is trimmed again before it is appended.
		String line = (aLine == null) ? null : aLine.trim();
		if (line != null && line.length() > 0) {
			if (m_lineProcessor != null) {
				line = m_lineProcessor.processLine(line);
			}
			m_contents.append(line.trim() + LINE_SEPARATOR);
		}
	}

	private void prepareForMonitoring() {

		if (!m_file.exists()) {
			try {
				m_file.createNewFile(); // touch the file
			} catch (IOException e) {
				Log.warning(this, 1,
						"Could not touch log file: " + m_file, e);
			}
		}

		if (m_file.exists()) {
			long available = m_file.length();

			if (Log.isDebug()) {
				Log.debug(this, 4, "File monitor started (" +
						available + "B available)");
			}

			// Starting at the current length skips existing content: for a 1200-byte file, the
			// first poll seeks to byte 1200.
			m_offset = available;
			m_isRunning = true;
		} else {
			// The file could not be created.
			m_offset = 0;
		}
	}

	public void stopPolling() {
		if (m_isRunning) {
			m_isRunning = false;

			try {
				interrupt();
			} catch (SecurityException e) {
				// The int argument picks the long overload, so the delay is truncated: 2500 ms is
				// reported as 2 seconds.
				Log.warning(this, 3, "Cannot interrupt file monitor thread.  It will stop within " + Time.millisToSeconds(m_pollRate) + " seconds.", e);
			}
		}
	}

	@Override
	public void run() {
		try {
			while (m_isRunning) {
				RandomAccessFile raFile = null;
				try {
					raFile = new RandomAccessFile(m_file, READONLY);
					String line;

					if (m_offset > 0) {
						raFile.seek(m_offset);
					}

					while ((line = raFile.readLine()) != null) {
						addLine(line);
						// The offset is saved after every line, so a later poll resumes just past
						// the last line that was read, even if an IOException stops this pass.
						m_offset = raFile.getFilePointer();
					}

				} catch (IOException e) {
					Log.error(this, 1, "Cannot read file: "
							+ m_file, e);
				} finally {
					if (raFile != null) {
						try {
							raFile.close();
						} catch (IOException e) {
							Log.warning(this, 11, "Could not close file", e);
						}
					}
				}

				try {
					// stopPolling() interrupts this sleep; the loop then reads the cleared flag
					// and exits.
					sleep(m_pollRate);
				} catch (InterruptedException e) {
				}
			}
		} catch (Exception e) {
			Log.error(this, 10, "Error monitoring file", e);
		}
	}

	public boolean isRunning() {
		return m_isRunning;
	}

	public interface LineProcessor {
		/**
		 * Process the line, and return the processed version.
		 * @param aLine - trimmed, no end-of-line sequence
		 * @return - the processed line
		 */
		String processLine(String aLine);
	}
}
