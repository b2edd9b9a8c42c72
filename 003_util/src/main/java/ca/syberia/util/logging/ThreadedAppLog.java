package ca.syberia.util.logging;

import ca.syberia.util.DateFormats;
import ca.syberia.util.DateFormatter;

import java.io.IOException;

/**
 * An {@link AppLog} that prefixes the source of the log with the current
 * thread name so that multithreaded use can be determined as time passes and which threads are responsible for which
 * reported actions.
 * Timestamps also have millisecond precision.
 */
public class ThreadedAppLog extends AppLog {
	
	/**
	 * One helper per log. Its cache is per thread, so each thread computes its padded name once.
	 */
	private final ThreadedLogHelper m_helper = new ThreadedLogHelper();

	public ThreadedAppLog(String logpath, String logfile, int verbosity, long maxFileSize) throws IOException {
		super(logpath, logfile, verbosity, maxFileSize);
	}

	public ThreadedAppLog(String logpath, String logfile) throws IOException {
		super(logpath, logfile);
	}

	public ThreadedAppLog(String logfile, int verbosity) throws IOException {
		super(logfile, verbosity);
	}

	public ThreadedAppLog(String logfile) throws IOException {
		super(logfile);
	}

	public ThreadedAppLog(LogConfig config) throws IOException {
		super(config);
	}

	@Override
	protected void report(int severity, String formattedMessage) {
		super.report(severity, formattedMessage);
	}

	@Override
	protected DateFormatter getDateFormatter() {
		// Uses millisecond-precision timestamps.
		return DateFormats.getISO8601WithMillis();
	}

	@Override 
	protected String getSource() {
		// Prefixes the configured source with the calling thread's name, or uses the padded thread
		// name alone when no source is set.
		return m_helper.getSource(super.getSource());
	}

}
