package ca.syberia.alert;

/** Interface which must be satisfied for an alert handler. */
public interface AlertHandler {
	/**
	 * The first form carries a source id; the second leaves it out.
	 */
	public void report(String mSource, String mClass,
		int mSeverity, String mFormat, String mArgs);
	public void report(String mClass, int mSeverity, String mFormat, String mArgs);
	public void report(AlertMessage msg);
}
