package ca.syberia.util;

/**
* Globally shared definition of all the date formats that we use.
*/
public class DateFormats 
{

    /**
     * Day of week Mon, Tue, etc.
     */
    private final static String DAY_OF_WEEK = "EEE";
    
    /**
     * Day only yyyy-MM-dd
     */
    private final static String DATE_ONLY = "yyyy-MM-dd";

    /**
     * Time only HH:mm:ss
     */
    private final static String TIME_ONLY = "HH:mm:ss";

    /**
     * ISO8601 datetime with no 'Z' for GMT assumed not including any milliseconds yyyy-MM-dd HH:mm:ss
     */
    private final static String ISO8601_NOZONE = "yyyy-MM-dd HH:mm:ss";

    /**
     * ISO8601 datetime with 'Z' for GMT not including any milliseconds yyyy-MM-dd HH:mm:ss'Z'
     */
    private final static String ISO8601 = "yyyy-MM-dd HH:mm:ss'Z'";

    /**
     * ISO8601 datetime without 'Z' including milliseconds yyyy-MM-dd HH:mm:ss.SSS
     */
    private final static String ISO8601_WITH_MILLIS = "yyyy-MM-dd HH:mm:ss.SSS";

    /**
     * Filenames yyyyMMdd_HHmmss
     */
    private final static String FILENAME = "yyyyMMdd_HHmmss";

    /**
     * Time stamps yyyyMMddHHmmss
     */
    private final static String TIME_STAMP = "yyyyMMddHHmmss";

    /**
     * Each formatter is built on the first call to its getter and then shared by every caller. The
     * getters are not synchronized, so two threads on a first call may each build one, and the
     * later assignment wins. Both use the same pattern, so results do not differ.
     */
    private static DateFormatter m_dayOfWeek = null;
    private static DateFormatter m_dateOnly = null;
    private static DateFormatter m_timeOnly = null;
    private static DateFormatter m_iso8601 = null;
    private static DateFormatter m_iso8601WithMillis = null;
    private static DateFormatter m_iso8601NoZone = null;
    private static DateFormatter m_fileName = null;
    private static DateFormatter m_timeStamp = null;

    /**
     * The day name comes from SimpleDateFormat with the JVM default locale, so the text changes
     * with that locale.
     */
    public static DateFormatter getDayOfWeek()
    {
        if (m_dayOfWeek == null)
            m_dayOfWeek = new DateFormatter(DAY_OF_WEEK);
        return m_dayOfWeek;
    }

    public static DateFormatter getDateOnly()
    {
        if (m_dateOnly == null)
            m_dateOnly = new DateFormatter(DATE_ONLY);
        return m_dateOnly;
    }

    public static DateFormatter getTimeOnly()
    {
        if (m_timeOnly == null)
            m_timeOnly = new DateFormatter(TIME_ONLY);
        return m_timeOnly;
    }

    /**
     * The 'Z' is a quoted literal: it is printed, and required when parsing, but no zone
     * conversion happens. The time is UTC because DateFormatter fixes the zone.
     */
    public static DateFormatter getISO8601()
    {
        if (m_iso8601 == null)
            m_iso8601 = new DateFormatter(ISO8601);
        return m_iso8601;
    }

    public static DateFormatter getISO8601WithMillis()
    {
        if (m_iso8601WithMillis == null)
            m_iso8601WithMillis = new DateFormatter(ISO8601_WITH_MILLIS);
        return m_iso8601WithMillis;
    }

    public static DateFormatter getISO8601NoZone()
    {
        if (m_iso8601NoZone == null)
            m_iso8601NoZone = new DateFormatter(ISO8601_NOZONE);
        return m_iso8601NoZone;
    }

    public static DateFormatter getFileName()
    {
        if (m_fileName == null)
            m_fileName = new DateFormatter(FILENAME);
        return m_fileName;
    }

	/**
	 * Fourteen digits with no separators, so equal-length stamps sort as text in time order.
	 */
	public static DateFormatter getTimeStamp() {
		if (m_timeStamp == null)
			m_timeStamp = new DateFormatter(TIME_STAMP);
		return m_timeStamp;
	}
}
