/*
 * Progress base that tracks only the time elapsed since construction. Each percent or completion
 * update just calls touch, which subclasses must supply. Queries return fixed values: 0 percent,
 * never done, empty strings, null results and exception, and not successful. Observer registration
 * throws UnsupportedOperationException.
 */
package ca.syberia.util.progress;

import ca.syberia.util.MonotonicTime;

/**
 * Provide a Progress implementation that can be used when no actual tracking information is
 * necessary, but an argument to a method requires some Progress instance.
 */
public abstract class ActivityProgress implements Progress {

       /**
        * The field initializer marks the time at construction, so getTimeElapsed counts from then,
        * not from the first call.
        */
       private final long m_startMark = MonotonicTime.mark();

       @Override
       public String getName() {
               return "";
       }

       @Override
	public long getTimeElapsed() {
		return MonotonicTime.elapsedMillis(m_startMark);
	}

    @Override
	public int getPercentDone() {
		return 0;
	}

    @Override
	public void setPercentDone(Object context, int percentDone) {
		// The percentage is ignored, so getPercentDone stays 0.
		touch();
	}

    @Override
	public void incrementPercentDone(Object object, int percentDone, boolean allowFinish) {
       touch();
	}

	@Override
	public boolean isDone() {
		// Stays false even after any setDone call, since those only touch.
		return false;
	}

	@Override
	public void setDone(Object context, int severity, String message) {
		touch();
	}

    @Override
	public void setDone(Object context) {
		touch();
	}

	@Override
	public void setDoneNoLogging(Object obj) {
       touch();
	}

	@Override
	public void reportProgress(Object obj, int logSeverity) {
	}

    @Override
	public void reportProgress(Object obj, int logSeverity, String report) {
	}

	@Override
	public String getMessage() {
		return "";
	}

	@Override
	public void clearMessage() {
        // Nothing to do.
	}

    @Override
	public void setMessage(String message) {
		// Nothing to do.
	}

    @Override
    public boolean isDoneMoreThanOnce() {
        return false;
    }

    @Override
    public String getProgressReport() {
        return "";
    }

    @Override
    public void addObserver(final ProgressMonitorEventObserver observer) {
        // Observers are not supported; adding or removing one throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeObserver(final ProgressMonitorEventObserver observer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void addResult(Object objectDone, Object result) {}

    @Override
    public Object getResult(Object objectDone) {
        return null;
    }

    @Override
    public void setException(Exception e) {
    }

    @Override
    public Exception getException() {
        return null;
    }

    @Override
    public boolean isSuccessful() {
        // Always false, whatever was set, because setException and the setDone calls record
        // nothing.
        return false;
    }
}
