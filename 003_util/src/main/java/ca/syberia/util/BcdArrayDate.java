/*
 * Turns a millisecond timestamp into six Binary Coded Decimal bytes: year, month, day, hour,
 * minute and second, in that order. Each field is formatted by its own shared formatter, parsed
 * back to an int and packed into one byte by BinaryCodedDecimal.toBCD.
 */
package ca.syberia.util;

public class BcdArrayDate {
	private static final DateFormatterImpl YEAR = DateFormatterImpl.get("yyyy");
	private static final DateFormatterImpl MONTH = DateFormatterImpl.get("MM");
	private static final DateFormatterImpl DAY = DateFormatterImpl.get("dd");
	private static final DateFormatterImpl HOUR = DateFormatterImpl.get("HH");
	private static final DateFormatterImpl MINUTE = DateFormatterImpl.get("mm");
	private static final DateFormatterImpl SECOND = DateFormatterImpl.get("ss");
	
	private BcdArrayDate() { }
	
	public static byte[] toBcdArrayDate(long millis)
	{
		byte[] result = new byte[6];
		// The BCD byte holds only 0-99, so the year is reduced to its last two digits. For
		// example, 2024 becomes 24, which is stored as 0x24.
		result[0] = (byte) BinaryCodedDecimal.toBCD(Integer.parseInt(YEAR.format(millis)) % 100);
		// The other fields are at most two digits, so they go straight to toBCD. A month of 09
		// parses to 9 and is stored as 0x09.
		result[1] = (byte) BinaryCodedDecimal.toBCD(Integer.parseInt(MONTH.format(millis)));
		result[2] = (byte) BinaryCodedDecimal.toBCD(Integer.parseInt(DAY.format(millis)));
		result[3] = (byte) BinaryCodedDecimal.toBCD(Integer.parseInt(HOUR.format(millis)));
		result[4] = (byte) BinaryCodedDecimal.toBCD(Integer.parseInt(MINUTE.format(millis)));
		result[5] = (byte) BinaryCodedDecimal.toBCD(Integer.parseInt(SECOND.format(millis)));
		return result;
	}
}
