package ca.syberia.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.SimpleTimeZone;

/**
 * This calendar is one that will always be in UTC time without needing a
 * setTimeZone.
 *
 *
 */
public class UTCCalendar extends GregorianCalendar {

	/**
	 * A fixed zero offset with no daylight rules, so one shared instance serves every calendar.
	 */
	private final static SimpleTimeZone UTC_TIME_ZONE = new SimpleTimeZone(0,
			"UTC");

	public UTCCalendar() {
		super(UTC_TIME_ZONE);
	}

	public UTCCalendar(long millis) {
		super(UTC_TIME_ZONE);
		this.setTimeInMillis(millis);
	}

	public UTCCalendar(int year, int month, int day) {
		// The month is zero-based, as in Calendar.
		super(year, month, day, 0, 0, 0);
		this.setTimeZone(UTC_TIME_ZONE);
	}

	public double getTime(int year, int days, int hour, int minute, int second,
			int fraction) {

		set(Calendar.ERA, GregorianCalendar.AD);
		set(Calendar.YEAR, year);
		set(Calendar.DAY_OF_YEAR, days);
		set(Calendar.HOUR_OF_DAY, hour);
		set(Calendar.MINUTE, minute);
		set(Calendar.SECOND, second);
		set(Calendar.MILLISECOND, 0);

		double frac = fraction;
		// Milliseconds are cleared above, so the fraction is the only sub-second part. Above 9999
		// it counts hundred-thousandths, otherwise ten-thousandths: 5000 and 50000 both give 0.5
		// s.
		if (fraction > 9999) {
			// assume hundred-thousandths of a second
			frac = frac / 100000.0;
		} else {
			// assume tenths of a millisecond
			frac = frac / 10000.0;
		}

		// Seconds since the epoch, including the fraction.
		return (getTimeInMillis()) / 1000.0 + frac;
	}

	/**
	 * set the time value out of the millis given.
	 */
	@Override
	public void setTimeInMillis(long millis) {
		super.setTimeInMillis(millis);
	}

	/**
	 * get the time in millis from this calendar.
	 */
	@Override
	public long getTimeInMillis() {
		return super.getTimeInMillis();
	}

}
