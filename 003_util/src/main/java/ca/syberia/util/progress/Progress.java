/*
 * Contract for following a task: percent done, done state, log reports, messages, per-object
 * results, a stored exception and observers. Callers pass an object for context with most updates.
 * The interface fixes no ordering or range rules for these values.
 */
package ca.syberia.util.progress;

public interface Progress {

	public int getPercentDone();

    public void setPercentDone(Object obj, int percentDone);

	public void incrementPercentDone(Object object, int percentDone, boolean allowFinish);

	public boolean isDone();

	/**
	 * ActivityProgress routes every percent and done update to this method and leaves its body to
	 * subclasses.
	 */
	public void touch();

	public long getTimeElapsed();
	
	public void setDone(Object obj, int logSeverity, String report);

	public void setDone(Object obj);

	public void setDoneNoLogging(Object obj);

    public void reportProgress(Object obj, int logSeverity);

	public void reportProgress(Object obj, int logSeverity, String report);

    public String getName();

	public String getMessage();

    public void clearMessage();

	public void setMessage(String message);

    public boolean isDoneMoreThanOnce();

    public void addResult(Object objectDone, Object result);

    public Object getResult(Object key);

    public void setException(Exception e);

    public Exception getException();

    public boolean isSuccessful();

    public String getProgressReport();

    public void addObserver(ProgressMonitorEventObserver observer);

    public void removeObserver(ProgressMonitorEventObserver observer);
}
