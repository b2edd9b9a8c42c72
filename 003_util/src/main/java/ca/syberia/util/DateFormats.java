package ca.syberia.util;

/**
 * DateFormats is a convenience class for obtaining many common
 * instances of {@link DateFormatter}s, like {@link #getDateOnly()}
 * and {@link #getISO8601Strict()}, et al.
 * <p>
 * Each formatter is created lazily and the access to 
 * the formatters is controlled through synchronized methods.
 * <p>
 * Date-only and time-only formats are available through
 * {@link #getDateOnly()} and {@link #getTimeOnly()}.
 * 
 */
public class DateFormats {
	
	/**
	 * Formatter/parser for 
	 * a) extracting the day of the week, or
	 * b) converting a day-of-the-week String into a Date object
	 * that represents that day of the week.
	 */
	private static final String DAY_OF_WEEK = "EEE";

	/**
	 * Formats and parses dates in "date only" format described as ISO8601 
	 * with timezone information omitted as is usually used when the level 
	 * of detail is to the nearest day. For example "2014-03-13".
	 */
	private static final String DATE_ONLY = "yyyy-MM-dd";
	
	/**
	 * Formats and parses dates in "time only" format described as ISO8601 
	 * with timezone information omitted. For example "00:03:57".
	 * <p> 
	 * This format is compatible with the "date only" and "time only"
	 * formats described in ISO8601 - if paired up with a compatible 
	 * date format to form a date-time String.
	 * <p>
	 * There is an alternate representation that goes down
	 * to millisecond precision: {@link #getTimeWithMillis()}.
	 * <p>
	 * For a date format to go with this time format, see {@link #getDateOnly()}.
	 */
	private static final String TIME_ONLY = "HH:mm:ss";
	
	/**
	 * Formats and parses dates in the format:
	 * <p> 
	 * <code>2014-07-16 13:53:21Z</code>
	 * <p> 
	 * described similar to the format specified in ISO8601.
	 * <p>
	 * For a representation with a 'T' between the date and the time,
	 * see {@link #getISO8601Strict()}. For example, "2014-07-16T13:53:21Z".
	 * <p>
	 * To go with this format, for a time-only 
	 * format, see {@link #getTimeOnly()}; for a date-only format,
	 * see {@link #getDateOnly()}.
	 */
	private static final String ISO8601 = "yyyy-MM-dd HH:mm:ss'Z'";
	
	/**
	 * This format is similar to {@link #getISO8601()} but includes milliseconds
	 * and has no 'Z' at the end.
	 */
	private static final String ISO8601_WITH_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";
	
	/**
	 * This format is similar to {@link #getISO8601()} but includes nanoseconds
	 * and has no 'Z' at the end.
	 */
	private static final String ISO8601_WITH_NANOS = "yyyy-MM-dd HH:mm:ss.SSSSSSSSS";
	
	/**
	 * This format is similar to {@link #getISO8601()} but has no 'Z' at the end.
	 */
	private static final String ISO8601_NOZONE = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Formats and parses dates in the format:
	 * <p> 
	 * <code>2014-07-16T13:53:21Z</code> 
	 * <p>
	 * described similar to the format specified in ISO8601 that includes
	 * a 'T' in between the date and time, and a 'Z' at the end to denote 
	 * that the date is being expressed in the UTC timezone instead of a
	 * specific local timezone.
	 * <p>
	 * The same or similar level of detail should be used for the
	 * date as well as the time if this format is to be used.
	 * <p>
	 * To go with this format, for a time-only 
	 * format, see {@link #getTimeOnly()}; for a date-only format,
	 * see {@link #getDateOnly()}. 
	 */
	private static final String ISO8601_STRICT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * This format is similar to {@link #getISO8601Strict()} but includes milliseconds.
	 */
	private static final String ISO8601_STRICT_WITH_MILLIS = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
	          
	/**
	 * Formats and parses dates in a format that is safe to use
	 * in filenames because they do not contain any potentially harmful
	 * special characters, like ':' for example.<br>
	 */
	private static final String FILENAME = "yyyyMMdd_HHmmss";
	
	/**
	 * Formats and parses dates in a format that is useful for
	 * naming files, labelling displays, to use as a timestamp
	 * databases, et al. Hyphens, underscores and colons have been
	 * omitted for safety and clutter reduction.
	 * <p>
	 * The format will start with the year, followed by month (with leading zero),
	 * then day of the month, hour, minute and second. For example, it might
	 * look like "20140113153429".
	 */
	private static final String TIME_STAMP = "yyyyMMddHHmmss";
	
	/**
	 * For example "13:53:21.123".
	 */
	private static final String TIME_WITH_MILLIS = "HH:mm:ss.SSS";
	/**
	 * The trailing z adds the zone's short name, such as "EST".
	 */
	private static final String TIME_WITH_MILLIS_AND_ZONE = "HH:mm:ss.SSS z";
	
	/**
	 * Each formatter is created on the first call to its getter, and that same instance is
	 * returned afterwards. These fields are only touched inside synchronized static getters, so
	 * the class lock guards them.
	 */
	private static DateFormatter s_dayOfWeek;
	private static DateFormatter s_dateOnly;
	private static DateFormatter s_timeOnly;
	private static DateFormatter s_iso8601;
	private static DateFormatter s_iso8601WithMillis;
	private static DateFormatter s_iso8601WithNanos;
	private static DateFormatter s_iso8601NoZone;
	private static DateFormatter s_iso8601Strict;
	private static DateFormatter s_iso8601StrictWithMillis;
	private static DateFormatter s_fileName;
	private static DateFormatter s_timeStamp;
	private static DateFormatter s_timeWithMillis;
	private static DateFormatter s_timeWithMillisAndZone;
	
	/**
	 * All access is static; the class is never instantiated.
	 */
	private DateFormats() {}
	
	/**
	 * Formatter/parser for 
	 * a) extracting the day of the week, or
	 * b) converting a day-of-the-week String into a Date object
	 * that represents that day of the week.
	 */
	public static synchronized DateFormatter getDayOfWeek() {
		if (s_dayOfWeek == null) {
			// "EEE" yields an abbreviated day name such as "Wed".
			s_dayOfWeek = DateFormatterImpl.get(DAY_OF_WEEK); 
		}
		return s_dayOfWeek;
	}
	
	/**
	 * Formats and parses dates in "date only" format described as ISO8601 but without 
	 * timezone information taken into account, usually used when the level of 
	 * detail is to the nearest day. For example "2014-03-13".
	 */
	public static synchronized DateFormatter getDateOnly() {
		if (s_dateOnly == null) {
			// In these patterns MM is the month and mm the minute, and HH is an hour from 0 to 23.
			// Swapping the case changes the meaning without any error.
			s_dateOnly = DateFormatterImpl.get(DATE_ONLY); 
		}
		return s_dateOnly;
	}
	
	/**
	 * Formats and parses dates in "time only" format described as ISO8601 
	 * with the UTC timezone information omitted. For example "00:03:57".
	 * <p> 
	 * This format is compatible with the "date only" and "time only"
	 * formats described in ISO8601 - if paired up with a compatible 
	 * date format to form a date-time object.
	 * <p>
	 * There is an alternate representation that goes down
	 * to millisecond precision: {@link #getTimeWithMillis()}.
	 * <p>
	 * For a date format to go with this time format, see {@link #getDateOnly()}.
	 */
	public static synchronized DateFormatter getTimeOnly() {
		if (s_timeOnly == null) {
			s_timeOnly = DateFormatterImpl.get(TIME_ONLY); 
		}
		return s_timeOnly;
	}
	
	/**
	 * Formats and parses dates in the format:
	 * <p> 
	 * <code>2014-07-16 13:53:21Z</code>
	 * <p> 
	 * described similar to the format specified in ISO8601.
	 * <p>
	 * For a representation with a 'T' between the date and the time,
	 * see {@link #getISO8601Strict()}.
	 * <p>
	 * To go with this format, for a time-only 
	 * format, see {@link #getTimeOnly()}; for a date-only format,
	 * see {@link #getDateOnly()}.
	 */
	public static synchronized DateFormatter getISO8601() {
		if (s_iso8601 == null) {
			// The quoted 'Z' is literal text, not a zone offset. It is written when formatting and
			// must be present when parsing.
			s_iso8601 = DateFormatterImpl.get(ISO8601); 
		}
		return s_iso8601;
	}
	
	/**
	 * Same as {@link #getISO8601()} except that it fills in
	 * an explicit 'T' separating the date and time-of-day fields
	 * and a 'Z' at the end to denote that the timezone is UTC
	 * like the standard describes it.
	 * <p> 
	 * The format will look explicitly like:
	 * <code>2014-07-16T13:53:21Z</code> 
	 * <p> 
	 * The same or similar level of detail should be used for the
	 * date as well as the time if this format is to be used.
	 * <p>
	 * To go with this format, for a time-only 
	 * format, see {@link #getTimeOnly()}; for a date-only format,
	 * see {@link #getDateOnly()}.
	 */
	public static synchronized DateFormatter getISO8601Strict() {
		if (s_iso8601Strict == null) {
			// The quoted 'T' and 'Z' are literal, so a string with a space in place of 'T' does
			// not match this pattern.
			s_iso8601Strict = DateFormatterImpl.get(ISO8601_STRICT); 
		}
		return s_iso8601Strict;
	}
	
	/**
	 * For example "2014-07-16T13:53:21.123Z".
	 * <p> 
	 * The same or similar level of detail should be used for the
	 * date as well as the time if this format is to be used.
	 * <p> 
	 * To go with this format, for a time-only 
	 * format, see {@link #getTimeOnly()}; for a date-only format,
	 * see {@link #getDateOnly()}.
	 */
	public static synchronized DateFormatter getISO8601StrictWithMillis() {
		if (s_iso8601StrictWithMillis == null) {
			// Parsing expects a fraction after the seconds, followed by the literal Z.
			s_iso8601StrictWithMillis = DateFormatterImpl.get(ISO8601_STRICT_WITH_MILLIS); 
		}
		return s_iso8601StrictWithMillis;
	}
	
	public static synchronized DateFormatter getISO8601WithMillis() {
		if (s_iso8601WithMillis == null) {
			// This is like getISO8601() but with a fraction after the seconds, such as
			// "13:53:21.123", and no trailing Z.
			s_iso8601WithMillis = DateFormatterImpl.get(ISO8601_WITH_MILLIS); 
		}
		return s_iso8601WithMillis;
	}
	
	public static synchronized DateFormatter getISO8601WithNanos() {
		if (s_iso8601WithNanos == null) {
			s_iso8601WithNanos = DateFormatterImpl.get(ISO8601_WITH_NANOS); 
		}
		return s_iso8601WithNanos;
	}
	
	public static synchronized DateFormatter getISO8601NoZone() {
		if (s_iso8601NoZone == null) {
			// The output carries no zone marker at all; the zone used is whatever the formatter
			// applies.
			s_iso8601NoZone = DateFormatterImpl.get(ISO8601_NOZONE); 
		}
		return s_iso8601NoZone;
	}
	
	/**
	 * Formats and parses dates in a format that is safe to use
	 * in filenames because they do not contain any potentially harmful
	 * special characters, like ':' for example.<br>
	 */
	public static synchronized DateFormatter getFileName() {
		if (s_fileName == null) {
			// Every field is zero-padded and fixed width, so names made with this formatter sort
			// in time order as plain strings.
			s_fileName = DateFormatterImpl.get(FILENAME); 
		}
		return s_fileName;
	}

	/**
	 * Formats and parses dates in a format that is useful for
	 * naming files, labelling displays, to use as a timestamp
	 * in databases, et al. Hyphens, underscores and colons have been
	 * omitted for safety and clutter reduction.
	 */
	public static synchronized DateFormatter getTimeStamp() {
		if (s_timeStamp == null) {
			// The fields are in the same order as getFileName() but without the underscore. That
			// gives 14 digits from year to second, which also sort in time order as plain strings.
			s_timeStamp = DateFormatterImpl.get(TIME_STAMP);
		}
		return s_timeStamp;
	}

	/**
	 * Formats and parses times in "time only" format described as ISO8601 
	 * with millisecond precision and the timezone information omitted. 
	 * For example "00:03:57.123".
	 * <p> 
	 * To go with this format, for a date-only format,
	 * see {@link #getDateOnly()}.
	 * <p>
	 * To include the timezone info for situations where there is any 
	 * ambiguity, consider using {@link #getTimeWithMillisAndZone()}.
	 */
	public static synchronized DateFormatter getTimeWithMillis() {
		if (s_timeWithMillis==null) {
			s_timeWithMillis = DateFormatterImpl.get(TIME_WITH_MILLIS);
		}
		return s_timeWithMillis;
	}
	
	/**
	 * Formats and parses times in "time only" format described as ISO8601 
	 * with millisecond precision, and adds the timezone.
	 * <p> 
	 * This method provides a slightly shorter alternative than 
	 * {@link #getISO8601Strict()} and other formats that include the ISO8601's UTC timezone symbol
	 * because it uses the letters that represent the specific zone, 
	 * like &quot;EST&quot; and &quot;EDT&quot; for the Eastern timezone, for example.
	 * <p>
	 * To go with this format, for a date-only format,
	 * see {@link #getDateOnly()}.
	 * <p>
	 * An alternate representation that does not include the timezone info
	 * is {@link #getTimeWithMillis()}.
	 */
	public static synchronized DateFormatter getTimeWithMillisAndZone() {
		if (s_timeWithMillisAndZone==null) {
			s_timeWithMillisAndZone = DateFormatterImpl.get(TIME_WITH_MILLIS_AND_ZONE);
		}
		return s_timeWithMillisAndZone;
	}
}
