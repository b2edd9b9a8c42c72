/*
 * Checks the parsing and pattern matching of channel, instrument and station paths, then sample
 * rates, external processes, network masks and integer system properties. The process and platform
 * cases run sh, head and /dev/zero and assert a Linux host, so this test needs a Unix-like system
 * with those commands.
 */
package ca.syberia.util.channelpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.util.ByteArray;
import ca.syberia.util.NetworkHelper;
import ca.syberia.util.PlatformHelper;
import ca.syberia.util.ProcessHelper;
import ca.syberia.util.PropertyHelper;
import ca.syberia.util.seismic.FloatingSampleRate;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;

public class ChannelPathsAndPlatformTest {
  @Test
  public void channelPathsAndTheirPatterns() {
    // A dotted path splits into network, station, location and channel; the three-part form lacks
    // the location code.
    ChannelPath path = new ChannelPath("CN.STN1.00.BHZ");
    assertEquals(Arrays.asList("CN", "STN1", "00", "BHZ"),
        Arrays.asList(path.getNetwork(), path.getStation(), path.getLocation(), path.getChannel()));
    assertEquals(new ChannelPath("CN", "STN1", "00", "BHZ"), path);
    assertFalse(new ChannelPath("CN.STN1.BHN").hasLocationCode());

    // Comma-separated patterns; '!' marks an exclusion. A path must match an inclusion and no
    // exclusion, so STN2 is excluded and network XX is never included.
    ChannelPathPatternMatcher matcher = new ChannelPathPatternMatcher("CN.*.*.BH*,!CN.STN2.*.*");
    assertTrue(matcher.matchesChannelPath(path));
    assertFalse(matcher.matchesChannelPath(new ChannelPath("CN.STN2.00.BHZ")));
    assertFalse(matcher.matchesChannelPath(new ChannelPath("XX.STN1.00.BHZ")));
    assertFalse(matcher.matchesAll());
    assertTrue(new ChannelPathPatternMatcher("*").matchesAll());
    try {
      // A pattern that excludes everything and nothing else is rejected.
      new ChannelPathPatternMatcher("!*");
      fail("a pattern that never matches");
    } catch (IllegalArgumentException expected) {
    }
    try {
      // A '?' in the channel field is rejected here.
      new ChannelPathPatternMatcher("CN.*.*.BH?");
      fail("not a legal pattern");
    } catch (IllegalArgumentException expected) {
    }

    InstrumentPath instrument = new InstrumentPath("CN.STN1.TRI");
    // The station path is the first two parts of the instrument path.
    assertEquals("CN.STN1", instrument.getStationPath().getPath());
    assertTrue(ChannelPathPatterns.createInstrumentPathPattern("CN.*.TRI").matchesInstrumentPath(instrument));
    InstrumentPathPatternMatcher instruments = new InstrumentPathPatternMatcher("XX.*.TRI");
    // addExpression widens the matcher: the XX pattern alone would not match this instrument.
    instruments.addExpression("CN.STN1.TRI");
    assertTrue(instruments.matchesStationInstrumentId(instrument));
    assertTrue(new StationPath("CN.STN1").isSameStation("CN", "STN1"));
  }

  @Test
  public void sampleRatesProcessesAndPlatform() throws Exception {
    FloatingSampleRate rate = FloatingSampleRate.get(0.1f);
    // get returns one shared instance per value, and the byte form loads back to an equal rate.
    assertSame(rate, FloatingSampleRate.get(0.1f));
    assertEquals(rate, FloatingSampleRate.load(new ByteArray(rate.getBytes()), 0));
    assertEquals("0.1sps", rate.toString());

    ProcessHelper process = new ProcessHelper(new String[] {"sh", "-c", "echo out; echo err >&2; exit 3"});
    // exec returns the exit status, while standard output and error are collected separately.
    assertEquals(3, process.exec());
    assertEquals("out", process.getStandardOutputContents().trim());
    assertEquals("err", process.getStandardErrorContents().trim());
    // 300000 bytes exceed a typical pipe buffer, so exec must read output while the process runs;
    // the two-byte é decodes to one character, giving 300001.
    process = new ProcessHelper(new String[] {"sh", "-c", "printf '\u00e9'; head -c 300000 /dev/zero"});
    process.exec();
    assertEquals(300001, process.getStandardOutputContents().length());
    assertTrue(process.getStandardOutputContents().startsWith("\u00e9"));
    process = new ProcessHelper(new String[] {"sh", "-c", "printf e >&2; sleep 0.1; printf o"});
    // The processor stalls on each stderr character; the stdout text must still arrive as "o".
    process.setOutputProcessor(new ProcessHelper.OutputProcessor() {
      public void processStdOut(int c) { }
      public void processStdErr(int c) throws java.io.IOException {
        try { Thread.sleep(500); } catch (InterruptedException e) { }
      }
      public void done() { }
    });
    process.exec();
    assertEquals("o", process.getStandardOutputContents());
    // Arguments do not pass through a shell, so $HOME stays literal.
    process = new ProcessHelper(new String[] {"echo", "$HOME"});
    process.exec();
    assertEquals("$HOME", process.getStandardOutputContents().trim());
    assertTrue(PlatformHelper.isLinux() && PlatformHelper.isUnix() && !PlatformHelper.isWindows());

    assertEquals(24, NetworkHelper.convertDottedNotationToNetMaskBits("255.255.255.0"));
    assertEquals(16, NetworkHelper.convertHexStringToLeadingBits("FFFF0000"));
    // This input has its 24 set bits at the end of the text and still gives 24.
    assertEquals(24, NetworkHelper.convertHexStringToLeadingBits("00FFFFFF"));
    // The two addresses agree in their first 24 bits; in the next case the third part differs.
    assertTrue(NetworkHelper.isSameNetwork(InetAddress.getByName("10.0.0.1"), InetAddress.getByName("10.0.0.200"), 24));
    assertFalse(NetworkHelper.isSameNetwork(InetAddress.getByName("10.0.1.1"), InetAddress.getByName("10.0.0.200"), 24));

    System.setProperty("test.int", "42");
    System.setProperty("test.bad", "x");
    assertEquals(42, PropertyHelper.getIntegerProperty("test.int", 1));
    // An unparsable value falls back to the default 1.
    assertEquals(1, PropertyHelper.getIntegerProperty("test.bad", 1));
    // 42 is outside the range 0 to 10, so the default 1 is returned.
    assertEquals(1, PropertyHelper.getIntegerProperty("test.int", 1, 0, 10));
  }
}
