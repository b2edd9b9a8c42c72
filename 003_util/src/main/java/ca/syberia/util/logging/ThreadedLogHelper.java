/*
 * Builds the source column of a log line from the current thread's name, padded to
 * PrintLog.NAME_LENGTH; when no source is given, each thread's padded name is cached in a
 * ThreadLocal.
 */
package ca.syberia.util.logging;

import ca.syberia.util.Log;

public class ThreadedLogHelper {
	private final ThreadLocal<String> m_paddedThreadName = new ThreadLocal<>();
	
	public String getSource(String source) {
		if(source == null || source.length() < 1) {
			return getLocalPaddedThreadName();
		}

		// A non-empty source is joined to the thread name and padded afresh on every call, with no
		// caching.
		String thread = Thread.currentThread().getName();
		return Log.getPaddedName(thread + ' ' + source, PrintLog.NAME_LENGTH);
	}
	
	private String getLocalPaddedThreadName() {
		String paddedThreadName = m_paddedThreadName.get( );
		// Computed once per thread, so a later thread rename is not picked up.
		if (paddedThreadName == null) {
			String threadName = Thread.currentThread().getName();
			paddedThreadName =  getPaddedThreadName(threadName);
			m_paddedThreadName.set( paddedThreadName );
		}
		return paddedThreadName;
	}

	private String getPaddedThreadName(String threadName) {
		return Log.getPaddedName( threadName, PrintLog.NAME_LENGTH );
	}

}
