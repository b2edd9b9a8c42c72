/*
 * A PrintLog that puts the calling thread's name in the source column and stamps times to the
 * millisecond.
 */
package ca.syberia.util.logging;

import ca.syberia.util.DateFormats;
import ca.syberia.util.DateFormatter;

import java.io.PrintStream;

public class ThreadedPrintLog extends PrintLog {
	
	private final ThreadedLogHelper m_helper = new ThreadedLogHelper();
	
	public ThreadedPrintLog() {
	}
	
	public ThreadedPrintLog(PrintStream out) {
		super(out);
	}

	@Override
	protected String getSource() {
		return m_helper.getSource(super.getSource());
	}
	
	/**
	 * PrintLog's constructor calls this before m_helper is set, so it must not touch instance
	 * fields.
	 */
	@Override
	protected DateFormatter getDateFormatter() {
		return DateFormats.getISO8601WithMillis();
	}
	
}
