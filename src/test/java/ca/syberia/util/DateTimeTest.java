/*
 * Checks UTC date formatting and parsing at millisecond, fractional-second and nanosecond
 * precision, then elapsed-time text and the half-open Epoch interval. Most of the date
 * expectations derive from the one fixed instant MILLIS, so a change to any formatter shows up as
 * a mismatch against the same value.
 */
package ca.syberia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.util.datetime.ElapsedTimeFormat;
import ca.syberia.util.datetime.Epoch;
import ca.syberia.util.datetime.SimplifiedElapsedTimeFormat;

import java.text.ParseException;

import org.junit.Test;

public class DateTimeTest {
  private static final long MILLIS = 1234567890123L; // 2009-02-13 23:31:30.123 UTC

  @Test
  public void formatsAndParsesUtcTimes() throws Exception {
    DateFormatter iso = DateFormats.getISO8601WithMillis();
    assertEquals("2009-02-13 23:31:30.123", iso.format(MILLIS));
    // A double argument is read as seconds: the .5 fraction formats as .500 milliseconds.
    assertEquals("2009-02-13 23:31:30.500", iso.format(1234567890.5));
    assertEquals(MILLIS, iso.parseToMillis("2009-02-13 23:31:30.123"));
    // 450 ms is below one second, so a pattern without a fraction truncates to all zeros.
    assertEquals("00:00:00", DateFormatterImpl.get("HH:mm:ss").format(450L));

    DateFormatter nanos = DateFormatterImpl.get("yyyy-MM-dd HH:mm:ss.SSSSSSSSS");
    assertEquals("2009-02-13 23:31:30.123456789", nanos.formatNanos(1234567890123456789L));
    assertEquals(1234567890123456789L, nanos.parseToNanos("2009-02-13 23:31:30.123456789"));
    try {
      nanos.parse("garbage");
      fail("not a date");
    } catch (ParseException expected) {
    }

    // Here the argument is seconds as well: 1000.25 s is 16 minutes 40.25 seconds after the epoch.
    assertEquals("1970-01-01 00:16:40.250", new NmxDateFormat().format(1000.25));
    assertEquals(1234567890000L, NmxDateFormat.parseDate("2009-02-13 23:31:30").getTime());
    // A string holding only a year parses to the start of that year.
    assertEquals(1230768000000L, NmxDateFormat.parseDate("2009").getTime());
    // Months are zero-based, so 1 is the second month; the result is midnight on that day.
    assertEquals(1234483200000L, new UTCCalendar(2009, 1, 13).getTimeInMillis());
    // The second argument is the day of the year, 44 being 31 days of January plus 13, and the
    // result is in seconds.
    assertEquals(1234567890.0, new UTCCalendar().getTime(2009, 44, 23, 31, 30, 0), 0);
    // Each byte holds two decimal digits, giving the two-digit year, month, day, hour, minute and
    // second in that order.
    assertArrayEquals(new byte[] {0x09, 0x02, 0x13, 0x23, 0x31, 0x30}, BcdArrayDate.toBcdArrayDate(MILLIS));
  }

  @Test
  public void durationsAndEpochs() {
    // 200000 s is about 2.31 days and is truncated to 2.
    assertEquals(2, Time.secondsToWholeDays(200000));
    assertEquals(5, Time.nanosToMillis(5000000L));
    assertEquals(2.5, Time.millisToSeconds(2500.0), 0);

    assertEquals("01:02:03.004", ElapsedTimeFormat.format(3723004L));
    assertEquals(3723004L, ElapsedTimeFormat.parseToMillis("01:02:03.004"));
    // 93784005 ms is 1 day, 2 h, 3 min and 4.005 s; a whole day or more adds the "d" prefix.
    assertEquals("1 d 02:03:04.005", ElapsedTimeFormat.format(93784005L));
    // The sign stays in front, and the option leaves only hours and minutes when the seconds are
    // zero: minus 60 s becomes -00:01.
    assertEquals("-00:01", ElapsedTimeFormat.formatNanos(-60000000000L,
        java.util.EnumSet.of(ElapsedTimeFormat.Option.DROP_SECONDS_IF_ZERO)));
    assertEquals(93784005L, ElapsedTimeFormat.parseToMillis("1 d 02:03:04.005"));
    // The day count is parsed as written: 13 d is 12 days more than the 1 d value checked above.
    assertEquals(12 * 86400000L + 93784005L, ElapsedTimeFormat.parseToMillis("13 d 02:03:04.005"));
    // 3723004 ms is about 1.03 h, shown to one decimal place with a unit suffix.
    assertEquals("1.0h", SimplifiedElapsedTimeFormat.format(3723004L));

    Epoch epoch = new Epoch(10.0, 20.0);
    // Epoch is half-open: the start is inside and the end is not; the one-argument form has no
    // end.
    assertTrue(epoch.contains(15) && epoch.contains(10));
    assertFalse(epoch.contains(20) || epoch.contains(9.99));
    assertTrue(new Epoch(10.0).isForever() && new Epoch(10.0).contains(1e12));
    assertEquals(new Epoch(10.0, 20.0), epoch);
    assertEquals(new Epoch(10.0, 20.0).hashCode(), epoch.hashCode());
    // Equality also compares the end, so an open-ended epoch differs from a bounded one with the
    // same start.
    assertNotEquals(new Epoch(10.0), epoch);
    assertEquals("[1970-01-01 00:00:10.000, 1970-01-01 00:00:20.000)", epoch.toString());
  }
}
