/*
 * Routes each static report call to one AlertHandler set by install. Until a handler is installed,
 * or after null is installed, every report is dropped.
 */
package ca.syberia.alert;

/** Facade for Alert system.  Delegates to a single installed AlertHandler,
 *	which is null by default.
 */
public class Alert {
	/**
	 * Shared by all callers; install replaces it.
	 */
	private static AlertHandler delegate = null;
	
	public static void install(AlertHandler ah) {
		delegate=ah;	}
	public static void report(String mSource, String mClass,
			int mSeverity, String mFormat, String mArgs) {
				if (delegate != null)
					delegate.report(mSource, mClass, mSeverity, mFormat, mArgs);
	}
	public static void report(String mClass, int mSeverity, String mFormat, String mArgs) {
				if (delegate != null)
					delegate.report(mClass, mSeverity, mFormat, mArgs);
	}
	/**
	 * Passes null as the argument string to the four-argument handler method.
	 */
	public static void report(String mClass, int mSeverity, String mFormat) {
				if (delegate != null)
					delegate.report(mClass, mSeverity, mFormat, null);
	}
	public static void report(AlertMessage msg) {
				if (delegate != null)
					delegate.report(msg);
	}
}
