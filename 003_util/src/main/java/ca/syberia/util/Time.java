/*
 * Holds unit constants, each built from smaller ones, plus static conversions between nanoseconds,
 * microseconds, milliseconds, seconds, minutes, hours and days. The long overloads use integer
 * division, so they truncate toward zero: 2500 ms gives 2 seconds, and -1500000 ns gives -1 ms.
 * The double overloads keep the fraction, so 2500.0 ms gives 2.5. The long multiplications can
 * overflow without warning on large inputs. The clock methods read System.currentTimeMillis(), so
 * their resolution is one millisecond.
 */
package ca.syberia.util;

/**
 * Convenience method for common time conversions, mainly between time granularities.
 *
 */
public class Time {

	public static final long DAYS_PER_WEEK = 7;
	public static final long HOUR_PER_DAY = 24;
	public static final long MINUTES_PER_HOUR = 60;
	public static final long SEC_PER_MINUTE = 60;
	public static final long SEC_PER_HOUR = SEC_PER_MINUTE * MINUTES_PER_HOUR;
	/**
	 * 24 * 3600 = 86400 seconds.
	 */
	public static final long SEC_PER_DAY = 24 * SEC_PER_HOUR;
	public static final long MS_PER_SEC = 1000;
	public static final long MS_PER_DAY = SEC_PER_DAY * MS_PER_SEC;
	public static final long MS_PER_MINUTE = MS_PER_SEC * SEC_PER_MINUTE;
	public static final long NS_PER_MICRO = 1000;
	public static final long NS_PER_MS = 1000000;
	/**
	 * The literal fits in an int, but the declared type is long. The products built from it, up to
	 * NS_PER_DAY = 86,400,000,000,000, are therefore computed in long arithmetic.
	 */
	public static final long NS_PER_SEC = 1000000000;
	public static final long NS_PER_MINUTE = 60 * NS_PER_SEC;
	public static final long NS_PER_HOUR = 60 * NS_PER_MINUTE;
	public static final long MS_PER_HOUR = MS_PER_MINUTE * MINUTES_PER_HOUR;
	public static final long NS_PER_DAY = 24 * NS_PER_HOUR;

	/**
	 * Helper classes cannot be instantiated
	 */
	private Time() {
	}

	/**
	 * Obtain the current time in epoch seconds
	 */
	public static double now() {
		// Multiplying by 1.0 selects the double overload, which keeps fractional seconds: 1500 ms
		// gives 1.5 rather than 1.
		return Time.millisToSeconds(1.0 * System.currentTimeMillis());
	}

	/**
	 * Convert the current time to milliseconds.
	 */
	public static long nowMillis() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Convert the current time to nanoseconds.
	 */
	public static long nowNanos() {
		// This is the millisecond clock scaled up, so its last six digits are always zero. It is
		// epoch-based and is not System.nanoTime().
		return System.currentTimeMillis() * Time.NS_PER_MS;
	}
	
	/**
	 * Convert milliseconds to nanoseconds.
	 */
	public static long millisToNanos(long millis) {
		// The product exceeds Long.MAX_VALUE once millis passes about 9.22e12.
		return millis * Time.NS_PER_MS;
	}

	/**
	 * Convert nanoseconds to milliseconds.
	 */
	public static long nanosToMillis(long nanos) {
		return nanos / Time.NS_PER_MS;
	}

	/**
	 * Convert nanoseconds to seconds.
	 */
	public static long nanosToSeconds(long nanos) {
		return nanos / Time.NS_PER_SEC;
	}

	/**
	 * Convert seconds to nanoseconds.
	 */
	public static long secondsToNanos(long seconds) {
		return seconds * Time.NS_PER_SEC;
	}

	/**
	 * Convert seconds to days.
	 */
	public static long secondsToWholeDays(long seconds) {
		// Whole days only: 90000 seconds gives 1.
		return seconds / Time.SEC_PER_DAY;
	}

	/**
	 * Convert seconds to hours.
	 */
	public static long secondsToWholeHours(long seconds) {
		return seconds / Time.SEC_PER_HOUR;
	}

	/**
	 * Convert seconds to minutes.
	 */
	public static long secondsToWholeMinutes(long seconds) {
		return seconds / Time.SEC_PER_MINUTE;
	}

	public static long nanosToMinutes(long nanos) {
		return nanos / NS_PER_MINUTE;
	}

	public static long minutesToMillis(long minutes) {
		return minutes * MS_PER_MINUTE;
	}

	public static long minutesToNanos(long minutes) {
		return minutes * NS_PER_MINUTE;
	}

	public static long millisToSeconds(long millis) {
		// 999 ms gives 0.
		return millis / MS_PER_SEC;
	}

	public static long secondsToMillis(long seconds) {
		return seconds * MS_PER_SEC;
	}

	// double seconds conversion

	public static double nanosToSeconds(double nanos) {
		// NS_PER_SEC is promoted to double, so 1500000000 ns gives 1.5.
		return nanos / NS_PER_SEC;
	}

	public static double secondsToNanos(double seconds) {
		return seconds * NS_PER_SEC;
	}

	public static double nanosToMinutes(double nanos) {
		return nanos / NS_PER_MINUTE;
	}

	// microseconds

	public static double microsToNanos(double micros) {
		return micros * NS_PER_MICRO;
	}

	// other double

	public static double millisToSeconds(double ms) {
		return ms / MS_PER_SEC;
	}

	public static double secondsToMillis(double seconds) {
		return seconds * MS_PER_SEC;
	}

	/*
	 * Some more double conversions 
	 */
	
	public static double millisToNanos(double millis) {
		return millis * NS_PER_MS;
	}

	public static double minutesToNanos(double minutes) {
		return minutes * NS_PER_MINUTE;
	}

	public static double hoursToNanos(double hours) {
		return hours * NS_PER_HOUR;
	}

	public static double hoursToMillis(double hours) {
		// 1.5 hours gives 5,400,000.0 ms.
		return hours * MS_PER_HOUR;
	}

	public static double daysToNanos(double days) {
		return days * NS_PER_DAY;
	}

	public static double nanosToMicros(double nanoseconds) {
		return nanoseconds / Time.NS_PER_MICRO;
	}

	public static double nanosToMillis(double nanoseconds) {
		return nanoseconds / Time.NS_PER_MS;
	}

	public static double nanosToHours(double nanoseconds) {
		return nanoseconds / Time.NS_PER_HOUR;
	}

	public static double nanosToDays(double nanoseconds) {
		return nanoseconds / Time.NS_PER_DAY;
	}

}
