package ca.syberia.util;

import java.text.ParseException;
import java.util.Date;

/**
 * DateFormatter provides a convenience interface for formatting and parsing
 * dates for those classes that don't want to mess with the nitty-gritty details 
 * of SimpleDateFormat, ThreadLocals and TimeZones.
 *
 */
public interface DateFormatter {

	/**
	 * Format a date into a string.
	 */
	String format(Date date);
	
	/**
	 * Format a timestamp into a string.
	 */
	String format(long timestampMillis);
	
	/**
	 * Format a time in nanoseconds into a string.
	 */
	String formatNanos(long timeNanos);
	
	/**
	 * Format seconds expressed as a double where
	 * the fractional part of a second is expressed 
	 * as nanoseconds after the whole part of the 
	 * second.
	 */
	String format(double timeSeconds) throws DateOverflowException;
	
	/**
	 * Parse a string into a date object.
	 */
	Date parse(String str) throws ParseException, DateOverflowException;
	
	/**
	 * Parse a string into a timestamp.
	 */
	long parseToMillis(String str) throws ParseException;
	
	/**
	 * Parse a string into a time in nanoseconds expressed as a long.
	 */
	long parseToNanos(String str) throws ParseException, DateOverflowException;
	
	/**
	 * Parse a string into the seconds double version of
	 * {@link #parseToNanos(String)}.
	 * @throws ParseException
	 */
	double parseToSeconds(String str) throws ParseException;
	
	/**
	 * @return the pattern used for this formatting
	 */
    String getPattern();
}
