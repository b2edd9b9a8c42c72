/*
 * Picks the current rolling log file and decides when to move to a new one, keyed by a UTC day
 * number and an optional maximum size. Names are base name, the _yyyyMMdd date, a three-digit
 * "-NNN" counter when max size is above -1, and the extension. Writers report bytes through
 * incrementFileSize and then call checkRollover. That call returns the next file when the day
 * changed or the size limit was passed, or else fires observer threshold callbacks. init seeds the
 * size from an existing file and fires the newFile callbacks.
 */
package ca.syberia.util.files;

import ca.syberia.util.DateFormatter;
import ca.syberia.util.DateFormatterImpl;
import ca.syberia.util.StringHelper;
import ca.syberia.util.collections.CopyOnAddList;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Collection;
import java.util.Date;

public class RolloverFileHelper {
	public static final String	DEFAULT_EXTENSION			= "log";
	public static final String	DATE_FORMAT					= "_yyyyMMdd";
	
	private static final String	DOT							= ".";
	
	private final File			m_directory;
	private final String		m_baseName;
	private final String		m_extension;
	private final DateFormatter	m_filenameDateFormatter;
	
	private final Collection<RolloverFileObserver>	m_observers	= new CopyOnAddList<RolloverFileObserver>();
	
	private final long			m_maxFileSizeBytes;
	private final long			m_thresholdBytes;
	
	private volatile File		m_currentFile;
	private volatile long		m_logDate					= 0;
	private volatile int		m_fileNumber				= 0;
	/**
	 * Bytes written to the current file, compared with m_maxFileSizeBytes by isFileTooBig.
	 */
	private volatile long		m_currentFileSizeCurrent	= 0;
	/**
	 * Bytes since the last threshold callback; cleared by checkThreshold and on rollover.
	 */
	private volatile long		m_fileSizeSinceThreshold	= 0;
	
	/**
	 * The filename is split at its last dot: "server.txt" gives base "server" and extension "txt",
	 * while "server" or "server." falls back to DEFAULT_EXTENSION.
	 */
	public RolloverFileHelper(File directory, String filename, long maxFileSizeBytes, long thresholdBytes) {
		m_maxFileSizeBytes = maxFileSizeBytes;
		m_thresholdBytes = thresholdBytes;
		m_filenameDateFormatter = DateFormatterImpl.get(DATE_FORMAT);
		
		m_directory = directory;
		String baseName = filename;
		String extension = "";
		
		int lastDot = filename.lastIndexOf('.');
		if (lastDot >= 0) {
			baseName = filename.substring(0, lastDot);
			extension = filename.substring(lastDot + 1);
		}
		if (extension.length() < 1) {
			extension = DEFAULT_EXTENSION;
		}
		
		m_baseName = baseName;
		m_extension = extension;
		
		m_logDate = getCurrentDate();
	}
	
	public void init(File file) {
		setFileSize(file.length());
		notifyNewFile();
	}
	
	private void notifyNewFile() {
		for (RolloverFileObserver rolloverFileObserver : m_observers) {
			rolloverFileObserver.newFile();
		}
	}
	
	/**
	 * Resolved lazily on first use by scanning the directory for the current day's files.
	 */
	public File getCurrentFile() {
		if (m_currentFile == null) {
			m_currentFile = getFirstFileToUse(m_logDate);
		}
		return m_currentFile;
	}
	
	public void addRolloverFileObserver(RolloverFileObserver observer) {
		m_observers.add(observer);
	}
	
	public boolean removeRolloverFileObserver(RolloverFileObserver observer) {
		return m_observers.remove(observer);
	}
	
	/**
	 * The date and size are tested once without the lock as a cheap path, then again under it, so
	 * only one of several racing threads performs the rollover. The return is null when no
	 * rollover happened.
	 */
	public File checkRollover() {
		long currentDate = getCurrentDate();
		
		if (isDateChanged(currentDate) || isFileTooBig()) {
			synchronized (this) {
				boolean dateChanged = isDateChanged(currentDate);
				if (dateChanged || isFileTooBig()) {					
					m_logDate = currentDate;
					File nextFile = getNextFile(currentDate, dateChanged);
					m_currentFileSizeCurrent = 0;
					m_fileSizeSinceThreshold = 0;
					m_currentFile = nextFile;
					return m_currentFile;
				}
			}
		}
		
		checkThreshold();
		
		return null;
	}
	
	/**
	 * Disabled when thresholdBytes is zero or less. Bytes past the threshold are not carried over:
	 * with threshold 1000 and 1500 bytes counted, observers are called once and the counter goes
	 * to 0.
	 */
	public boolean checkThreshold() {
		if (m_thresholdBytes <= 0) {
			return false;
		}
		
		synchronized (this) {
			if (m_fileSizeSinceThreshold < m_thresholdBytes) {
				return false;
			} else {
				m_fileSizeSinceThreshold = 0;
				
				// how to handle server thread if listener throws exception?
				for (RolloverFileObserver rolloverFileObserver : m_observers) {
					rolloverFileObserver.threshold();
				}
				
				return true;
			}
		}
	}
	
	public long getMaxFileSize() {
		return m_maxFileSizeBytes;
	}
	
	public File getDirectory() {
		return m_directory;
	}
	
	public long getLogDate() {
		return m_logDate;
	}

	private long getCurrentDate() {
		// Whole days since the epoch in UTC, so rollover happens at UTC midnight.
		return System.currentTimeMillis() / 86400000L;
	}

	/**
	 * Reads the number between the last '-' and the next '.', so a name ending "-007.log" gives 7.
	 * Names lacking either character give Integer.MIN_VALUE.
	 */
	private int getFileNumber(String filename) {
		int dashIndex = filename.lastIndexOf('-');
		if (dashIndex > 0) {
			int dotIndex = filename.indexOf('.', dashIndex);
			if (dotIndex > 0) {
				return Integer.parseInt(filename.substring(dashIndex + 1, dotIndex));
			}
		}
		return Integer.MIN_VALUE;
	}

	public String getExtension() {
		return m_extension;
	}

	/**
	 * A day change restarts numbering and rescans the disk. A size rollover just takes the next
	 * number without looking at existing files.
	 */
	File getNextFile(long currentDate, boolean dateChanged) {
		File file;
		if (dateChanged) {
			m_fileNumber = 0;
			file = getFirstFileToUse(currentDate);
		} else {
			incrementFileNumber();
			String filename = buildLogFileName(currentDate, getFileNumber());
			file = new File(getDirectory(), filename);
		}
		
		return file;
	}

	private synchronized void setFileSize(long size) {
		m_currentFileSizeCurrent = size;
	}
	
	/**
	 * Synchronized with checkRollover and checkThreshold, so reads of both counters under the lock
	 * see whole increments.
	 */
	public synchronized void incrementFileSize(long size) {
		m_currentFileSizeCurrent += size;
		m_fileSizeSinceThreshold += size;
	}
	
	private int getFileNumber() {
		return m_fileNumber;
	}
	
	private int incrementFileNumber() {
		return ++m_fileNumber;
	}

	/**
	 * Finds the highest numbered file already on disk for this day. It keeps that file if it is
	 * writable and still under the max size, or else uses the next number; with no file it uses 1.
	 * For example, with -001 and -002 present and a 10 MB limit, a 5 MB -002 is kept, but a 12 MB
	 * one leads to -003. With max size -1 the name carries no number and no scan is done.
	 */
	private File getFirstFileToUse(long date) {
		incrementFileNumber();
		String nextFilename = buildLogFileName(date, m_fileNumber);
		File file;
		String filename = nextFilename;
		if (getMaxFileSize() > -1) {
			String baseFilename = getBaseFilename(date);
			File[] existingFiles = getExistingFiles(baseFilename);
			int highestNumber = Integer.MIN_VALUE;
			if (existingFiles != null) {
				for (File existingFile : existingFiles) {
					int number = getFileNumber(existingFile.getName());
					if (number > highestNumber) {
						highestNumber = number;
					}
				}
			}
			
			if (highestNumber == Integer.MIN_VALUE) {
				m_fileNumber = 1;
				filename = buildLogFileName(date, m_fileNumber);
			} else {
				filename = buildLogFileName(date, highestNumber);
				file = new File(m_directory, filename);
				if (file.exists() && file.canWrite()) {
					if (file.length() < getMaxFileSize()) {
						m_fileNumber = highestNumber;
					} else {
						m_fileNumber = highestNumber + 1;
						filename = buildLogFileName(date, m_fileNumber);
					}
				} else {
					m_fileNumber = highestNumber + 1;
					filename = buildLogFileName(date, m_fileNumber);
				}
			}
		} 
		file = new File(getDirectory(), filename);
		return file;
	}

	/**
	 * The number is zero-padded to three digits, so 7 becomes "-007"; it is left out entirely when
	 * the max size is -1.
	 */
	public String buildLogFileName(long day, int fileNumber) {
		String filename = getBaseFilename(day);
		
		if (getMaxFileSize() > -1) {
			filename += '-' + StringHelper.padStartToLength(Integer.toString(fileNumber), 3, '0');
		}
		
		filename += DOT + getExtension();
		
		return filename;
	}

	private String getBaseFilename(long day) {
		return m_baseName + m_filenameDateFormatter.format(new Date(day * 86400000L));
	}

	private boolean isFileTooBig() {
		// A max size of -1 turns off size-based rollover.
		return (getMaxFileSize() > -1) && (m_currentFileSizeCurrent > getMaxFileSize());
	}

	private boolean isDateChanged(long currentDate) {
		return (currentDate != m_logDate);
	}
	
	/**
	 * Filters by the bare base name, so files of every day are matched, not just the current one.
	 */
	private File[] getExistingFiles() {
		String baseFilename = m_baseName;
		return getExistingFiles(baseFilename);
	}

	private File[] getExistingFiles(final String filter) {
		File[] existingFiles = m_directory.listFiles(new FilenameFilter() {
			public boolean accept(File dir, String name) {
				return name.startsWith(filter);
			}
		});
		return existingFiles;
	}
	
	public long getCurrentFileSize() {
		return m_currentFileSizeCurrent;
	}
	
	public long getUsedDiskSpace() {
		File[] existingFiles = getExistingFiles();
		
		long size = 0;
		for (File existingFile : (existingFiles == null) ? new File[0] : existingFiles) {
			size += existingFile.length();
		}
		
		return size;
	}
	
	/**
	 * Goes negative once the current file has grown past the max size.
	 */
	public long getUnallocatedReservedSpace() {
		return getMaxFileSize() - getCurrentFileSize();
	}
}
