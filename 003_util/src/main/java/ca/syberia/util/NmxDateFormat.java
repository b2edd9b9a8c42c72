package ca.syberia.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * NmxDateFormat
 * <p>
 * Makes the default SimpleDateFormat use the GMT time zone and adds the ability
 * to parse dates specified in the following format: <br>
 * <ul>
 * <li><b><code>yyyy</code></b> Y2K compliant year, eg 1998 <br>
 * <li><b><code>MM</code></b> month starting from 1, for example, <br>
 * <ul>
 * <li>1, 2, 3 ... 10, 11, 12 for January, February, March etc.
 * </ul>
 * <li><b><code>dd</code></b> day of month, ranging <br>
 * <ul>
 * <li>1 ... 28, 29, 30 or 31
 * </ul>
 * <li><b><code>HH</code></b> hour in 24 hour format, ranging between 0 and 23 <br>
 * <li><b><code>mm</code></b> minute, ranging between 0 and 59 <br>
 * <li><b><code>ss</code></b> second, ranging between 0 and 59 <br>
 * <li><b><code>SSS</code></b> milliseconds, ranging between 0 and 999
 * </ul>
 * Between the delimiters, leading 0's are optional.
 * <p>
 * The possible delimiters are the ASCII characters space with code 32,
 * hyphen with code 45, underscore with code 95, forward-slash with code 47,
 * colon with code 58.
 */

public class NmxDateFormat extends SimpleDateFormat
////////////////////
{
	public NmxDateFormat(String aDatePattern)
	//////////////////////////////////////
	{
		super(aDatePattern);
		// Setting the zone after super makes the pattern format in GMT rather than the default
		// zone.
		setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	public NmxDateFormat()
	//////////////////////
	{
		this("yyyy-MM-dd HH:mm:ss.SSS");
	}

	public NmxDateFormat(String pattern, Locale aLocale)
	////////////////////////////////////////////////////
	{
		super(pattern, aLocale);
		setTimeZone(TimeZone.getTimeZone("GMT"));
	}

	// formats a time given in seconds with decimal fraction
	public String format(double time)
	/////////////////////////////////
	{
		// Seconds are converted to milliseconds and truncated toward zero. Example: 1.2345 gives
		// 1234 ms.
		return format(new Date((long)(1000 * time)));
	}

	/*---------------------------------------------------------------------------*/
	// the purpose of this method is to extend allowable date formats
	// currently only supports year-month-day, hour:minute:second.millisecond
	//
	public static Date parseDate(String stringValue)
	////////////////////////////////////////////////
	{
		// The dot is not a delimiter, so "05.25" stays one seconds token. A null string throws
		// here, outside the try.
		StringTokenizer st = new StringTokenizer(stringValue, " -_/:");
		// default values for fields that cannot be parsed
		int year = 0;
		int month = 0;
		// Parsing stops at the first missing or bad token. Fields read before it are kept and the
		// rest keep these defaults.
		int day = 1;
		int hour = 0;
		int minute = 0;
		int second = 0;
		int millisecond = 0;
		try
		{
			// try to get year-month-day hour:minute:second
			year = Integer.parseInt(st.nextToken());
			month = Integer.parseInt(st.nextToken()) - 1;
			day = Integer.parseInt(st.nextToken());
			hour = Integer.parseInt(st.nextToken());
			minute = Integer.parseInt(st.nextToken());
			double dsec = Double.parseDouble(st.nextToken());
			second = (int)dsec;
			// Rounds to the nearest millisecond. Example: 7.25 gives 250. 7.9996 rounds to 1000,
			// which carries into the next second when added below.
			millisecond = (int)(1000 * (dsec - second) + 0.5);
		} catch(Exception exc)
		{
			// keep the defaults for the remaining fields
		}
		// GregorianCalendar will handle overflows like 13 months
		GregorianCalendar gc = new GregorianCalendar(year, month, day, hour, minute, second);
		// The zone is set before getTime, so the fields are read as GMT.
		gc.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = gc.getTime();
		date.setTime(date.getTime() + millisecond);
		return date;
	}
}
