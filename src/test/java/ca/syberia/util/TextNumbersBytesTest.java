/*
 * Checks text formatting, string helpers, number rounding and units, version numbers, and byte
 * encoding in both byte orders, each against fixed expected values. The printf-style Format cases
 * fix padding, sign and precision rules; the byte tests write into a fixed array and compare its
 * hex dump, then read the same bytes back and check the reader's final offset. The last cases
 * decode NMXP data bundles, in which each sample adds a difference to the one before it.
 */
package ca.syberia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TextNumbersBytesTest {
  @Test
  public void formatsLikePrintf() {
    // Text around the conversion is kept; the 0 flag pads 7 to three digits.
    assertEquals("_007", new Format("_%03d").form(7));
    // Precision sets the minimum number of hex digits; the width then pads with spaces, giving two
    // leading spaces at width 4.
    assertEquals("0a", new Format("%2.2x").form(10));
    assertEquals("  0a", new Format("%4.2x").form(10));
    // Zero padding goes after the minus sign, so the width of 3 counts the sign.
    assertEquals("-05", new Format("%03d").form(-5));
    // The '-' flag left-justifies -5 within width 4, leaving two trailing spaces before the bar.
    assertEquals("x-5  |", new Format("x%-4d|").form(-5));
    assertEquals("07.250", new Format("%06.3f").form(7.25));
    // A double given to %d is truncated, not rounded: 12.9 becomes 12.
    assertEquals("12", new Format("%d").form(12.9));
    // 3723.5 s is 1 h 2 min 3.5 s; only minutes and seconds are shown, so the hour is dropped.
    assertEquals("02:03.500", Realtime.getMinSecString(3723.5));
    try {
      // A pattern without a % conversion is rejected at construction.
      new Format("no conversion");
      fail("pattern without conversion");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void text() throws Exception {
    assertEquals("ab...", StringHelper.padToFixedLength("ab", 5, '.'));
    assertEquals("000ab", StringHelper.padStartToLength("ab", 5, '0'));
    assertEquals("abc", StringHelper.toFixedLength("abcdef", 3));
    // Adjacent separators produce an empty field rather than being merged.
    assertArrayEquals(new String[] {"a", "b", "", "c"}, StringHelper.split("a,b,,c", ','));
    assertEquals("a, b", StringHelper.join(new String[] {"a", "b"}, ", "));
    // Three significant figures give 1.23, the exponent is written as two digits, and a trailing
    // space is kept.
    assertEquals("1.23E03 ", StringHelper.sigFigsFormat(1234.5678, 3));
    // isBlank accepts whitespace only, while isEmpty is false for a single space.
    assertTrue(StringHelper.isBlank("  ") && !StringHelper.isEmpty(" "));

    // Unlike java.util.StringTokenizer, an empty token is returned between adjacent delimiters.
    StrictTokenizer tokens = new StrictTokenizer("a,,b", ",");
    List<String> found = new ArrayList<>();
    while (tokens.hasMoreTokens())
      found.add(tokens.nextToken());
    assertEquals(Arrays.asList("a", "", "b"), found);

    // '*' matches any run of characters and '?' exactly one; the leading letters must still agree,
    // so HHZ fails.
    assertTrue(TextFilter.match("BH*", "BHZ") && TextFilter.match("BH?", "BHZ"));
    assertFalse(TextFilter.match("BH?", "HHZ"));

    // The port defaults to the second argument when the URL gives none; the file part is the path
    // after the host, and file: URLs with an empty host give the same path.
    assertEquals("example.org", Url.parseHost("http://example.org:8080/a/b"));
    assertEquals(8080, Url.parsePort("http://example.org:8080/a/b", 80));
    assertEquals(80, Url.parsePort("http://example.org/a", 80));
    assertEquals("/a/b", Url.parseFile("http://example.org:8080/a/b"));
    assertEquals("/a/b", Url.parseFile("file:///a/b"));

    // The four dotted parts are packed most significant first; a three-part address raises
    // ParseException.
    assertEquals(0x0a010203, IP4.getHostAddressAsInt("10.1.2.3"));
    // Values above 127 are written as byte casts, so 192 and 168 are stored as negative bytes.
    assertArrayEquals(new byte[] {(byte) 192, (byte) 168, 0, 1}, IP4.getAddressBytes("192.168.0.1"));
    try {
      IP4.getHostAddressAsInt("10.1.2");
      fail("three parts");
    } catch (ParseException expected) {
    }

    // Two columns six characters wide: header lines start with '#', the dash rule covers both
    // columns, and cells are right-aligned in their width.
    TextTable<String, String> table = new TextTable<>(2, 6);
    table.setColHeaders(Arrays.asList(Arrays.asList("one", "two")));
    table.addRow(Arrays.asList("a", "bb"));
    assertTrue(table.toString(), table.toString().contains("#   one   two\n#------------\n     a    bb"));
    TextTable<String, String> plain = new TextTable<>(1, 3);
    plain.addRow(Arrays.asList("a"));
    // Without headers no '#' lines are written, and a single cell is right-aligned in width 3.
    assertTrue(plain.toString().contains("  a\n"));

    List<String> names = new ArrayList<>(Arrays.asList("a1x", "a99999999999", "b2", "a10", "a9"));
    // a9, a10 and the twelve-digit a99999999999 sort by value, beyond int range, ahead of a1x; b2
    // comes last.
    names.sort(new NumericThenAsciiComparator());
    assertEquals(Arrays.asList("a9", "a10", "a99999999999", "a1x", "b2"), names);
  }

  @Test
  public void numbersAndUnits() {
    assertEquals("1,234,567", NumberFormatter.formatWithCommas(1234567));
    // Both cases sit where the double lies just below the half, yet they round up to 2.35 and
    // 1.01.
    assertEquals(2.35, NumberFormatter.round(2.345, 2), 0);
    assertEquals(1.01, NumberFormatter.round(1.005, 2), 0);
    assertEquals("0", NumberFormatter.truncToTotalDigits("0", 3, false));
    assertEquals("3.14", NumberFormatter.truncToPrecision("3.14159", 2));
    // With base 1024, 1536 becomes 1.5 with no exponent; with base 1, 1536000 becomes 1.5e6.
    assertEquals("1.5", NumberFormatter.formatAsEngineeringNotation(1536, 1024));
    assertEquals("1.5e6", NumberFormatter.formatAsEngineeringNotation(1536000, 1));

    VersionNumber version = new VersionNumber("1.2.3-SNAPSHOT");
    assertEquals(3, version.getDepth());
    assertTrue(version.isSnapshot());
    // The last part is raised by one, and the SNAPSHOT suffix is not kept in the result.
    assertEquals("1.2.4", version.getNextVersion(false).toString());
    // Parts compare as numbers, so 10 is greater than 9 although "1.10" sorts before "1.9" as
    // text.
    assertTrue(new VersionNumber("1.10").compareTo(new VersionNumber("1.9")) > 0);
    // The suffix counts in equality, so alpha and beta differ despite the same numbers.
    assertFalse(new VersionNumber("1.2-alpha").equals(new VersionNumber("1.2-beta")));

    // 34 is the first multiple of 17 at or above 20.
    assertEquals(34, IntegerHelper.nextClosestDivisible(20, 17));
    // -1 read as unsigned is 2^32 - 1.
    assertEquals(4294967295L, IntegerHelper.signedToUnsignedInt(-1));
    assertEquals(0x3e00, Float16.floatToBits(1.0f));
    assertEquals(-2.0f, Float16.bitsToFloat(0xc000), 0f);
    assertEquals(1.5f, new Float16(1.5f).floatValue(), 0f);
    assertEquals(0x42, BinaryCodedDecimal.toBCD(42));
    try {
      // 100 needs three decimal digits, more than one byte can hold, so it is rejected.
      BinaryCodedDecimal.toBCD(100);
      fail("more than a byte");
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void bytesBothOrders() throws Exception {
    byte[] big = new byte[16];
    BigEndianWriter bw = new BigEndianWriter(big);
    bw.writeInt(0x01020304);
    bw.writeShort((short) -2);
    // A 24-bit write takes three bytes, so -3 becomes ff ff fd; writeString then pads "hi" with
    // zeros to 4 bytes, and the unwritten tail stays zero.
    bw.writeInt24(-3);
    bw.writeString("hi", 4);
    assertEquals("01 02 03 04 ff fe ff ff fd 68 69 00 00 00 00 00 ", ByteArrayHelper.byteArrayToHexString(big, true));

    byte[] little = new byte[24];
    LittleEndianWriter lw = new LittleEndianWriter(little);
    lw.writeInt(0x01020304);
    lw.writeShort((short) -2);
    lw.writeInt24(-3);
    // The double follows the 24-bit value at offset 9, so the string lands at offset 17.
    lw.writeDouble(1.5);
    lw.writeString("hi", 4);
    assertEquals("04030201fefffdffff000000000000f83f68690000000000", ByteArrayHelper.byteArrayToHexString(little, false));
    LittleEndianReader lr = new LittleEndianReader(little);
    assertEquals(0x01020304, lr.readInt());
    assertEquals(-2, lr.readShort());
    assertEquals(-3, lr.readInt24());
    assertEquals(1.5, lr.readDouble(), 0);
    assertEquals("hi", lr.readString(4));
    // The offset sums what was read: 4 + 2 + 3 + 8 + 4 = 21.
    assertEquals(21, lr.getOffset());
    assertEquals(0x0102030405060708L, LittleEndian.readLong(new byte[] {8, 7, 6, 5, 4, 3, 2, 1}, 0));
    // The two bytes at offset 4 are ff fe, read as the unsigned value 65534.
    assertEquals(65534, LittleEndian.readUShort(little, 4));

    ByteArray part = new ByteArray(big, 4, 8);
    // The view starts at offset 4, so index 0 is the ff fe pair written by writeShort, read
    // big-endian as -2.
    assertEquals(-2, part.readShort(0));
    // equals and hashCode compare contents, so the view matches a separate copy of the same 8
    // bytes.
    assertEquals(new ByteArray(Arrays.copyOfRange(big, 4, 12)), part);
    assertEquals(new ByteArray(Arrays.copyOfRange(big, 4, 12)).hashCode(), part.hashCode());

    // 0xcbf43926 is the standard CRC-32 check value for the ASCII digits 1 to 9.
    assertEquals(0xcbf43926L, ByteArrayHelper.getCRC32("123456789".getBytes()));
    assertArrayEquals(new byte[] {10, -1}, ByteArrayHelper.hexToBytes("0aff"));
    // Leading zero bytes in the hex text are kept, not trimmed.
    assertArrayEquals(new byte[] {0, 0, 10, -1}, ByteArrayHelper.hexToBytes("00000aff"));
    // Only the trailing run of pad bytes is excluded, leaving 2.
    assertEquals(2, ByteArrayHelper.unPaddedLength(new byte[] {1, 2, 0, 0}, (byte) 0));

    // Capacity 2 is below the 4 bytes written, so the buffer has to grow.
    FastUnsafeByteArrayOutputStream out = new FastUnsafeByteArrayOutputStream(2);
    out.write(new byte[] {1, 2, 3}, 0, 3);
    out.write(4);
    assertArrayEquals(new byte[] {1, 2, 3, 4}, out.toByteArray());
    FastUnsafeByteArrayInputStream in = new FastUnsafeByteArrayInputStream(new byte[] {9, 8, 7, 6}, 1, 2);
    // The stream covers offsets 1 and 2 only, so 8 and 7 are read and then -1 marks the end of
    // that window.
    assertEquals(8, in.read());
    assertEquals(7, in.read());
    assertEquals(-1, in.read());

    // bundle code 0x6A: four byte differences, then three sub-frames of two short differences
    NMXPDataBundles bundles = new NMXPDataBundles(10,
        new byte[] {0x6A, 1, 2, 3, 4, 5, 0, -1, -1, 0, 0, 0, 0, 1, 0, 0, 0});
    // Samples are running sums from the start value 10: 10+1=11, +2=13, +3=16, +4=20, and the
    // sub-frame differences continue from 20.
    assertArrayEquals(new int[] {11, 13, 16, 20, 25, 24, 24, 24, 25, 25}, bundles.getSamples());
    // bundle code 0x10: an unused sub-frame still fills its 4 bytes
    bundles = new NMXPDataBundles(0, new byte[] {0x10, 9, 9, 9, 9, 1, 2, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0});
    // The four 9 bytes never appear in the output; the samples 1, 3, 6, 10 are running sums of 1,
    // 2, 3, 4 from 0.
    assertArrayEquals(new int[] {1, 3, 6, 10}, bundles.getSamples());
  }
}
