/*
 * Tests the static Log front end as it reports through an installed PrintLog, the daily and
 * size-rolled log files written into a temporary folder, a rate throttle, a log that adds thread
 * names, and the SimpleParser ini reader. Log keeps the installed log as shared static state, and
 * the After method clears it, so each test starts with nothing installed. Assertions search the
 * formatted text, so they fix field widths and wording as well as which messages pass the
 * verbosity filter.
 */
package ca.syberia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.util.logging.LogMessageThrottle;
import ca.syberia.util.logging.ThreadedPrintLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingAndIniTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** A PrintLog that keeps what it reports. */
  static class KeptLog extends PrintLog {
    final StringBuilder kept = new StringBuilder();
    protected void report(String formattedMessage) { kept.append(formattedMessage).append('\n'); }
  }

  @After
  public void uninstall() {
    // Installing null removes the log; the first test depends on this, since it begins by
    // asserting that nothing is installed.
    Log.installLog(null);
  }

  @Test
  public void logFrontEndReportsThroughTheInstalledLog() {
    assertFalse(Log.isInstalled());
    // With no log installed, a report returns null and the message is dropped, even at FATAL.
    assertNull(Log.report("Nobody", 1, Log.FATAL, "dropped"));
    KeptLog log = new KeptLog();
    Log.installLog(log);
    // The default verbosity is INFO, so this debug line is filtered out, as the later check of the
    // text and isDebug confirm.
    Log.debug(this, 1, "not shown at INFO");
    Log.info(LoggingAndIniTest.class, 2, "from a class");
    Log.warning("Named", 3, "with a cause", new IllegalStateException("bad state"));
    assertFalse(Log.isDebug());
    assertTrue(Log.isInfo() && Log.isOn(Log.ERROR));
    log.setVerbosity(Log.DEBUG);
    assertTrue(Log.isDebug());
    String text = log.kept.toString();
    assertFalse(text.contains("not shown"));
    // The source name fills a 16-character field: a class name longer than that is shortened to
    // fit, and the line number appears zero-padded to three digits in parentheses.
    assertTrue(text, text.contains("I ") && text.contains("Logging_dIniTest(002) from a class"));
    // A short name is padded with spaces, and the cause follows the message after a colon, with
    // its class and message.
    assertTrue(text.contains("W ") && text.contains("Named           (003) with a cause: java.lang.IllegalStateException: bad state"));
    // Changing the verbosity itself reports a line naming the new level.
    assertTrue(text.contains("Log verbosity set to DEBUG"));
    try {
      // Verbosity levels are indexed, so 6 falls outside them and raises
      // IndexOutOfBoundsException.
      log.setVerbosity(6);
      fail("no such verbosity");
    } catch (IndexOutOfBoundsException expected) {
    }
    try {
      Log.validateSeverity(-1);
      fail("no such severity");
    } catch (IllegalArgumentException expected) {
    }
    // Both line-break forms collapse to single spaces.
    assertEquals("a b c", Log.makeSingleLineMessage("a\nb\r\nc"));
    assertEquals("Inner", Log.getSimpleName(Inner.class));
    assertEquals("abc  ", Log.getPaddedName("abc", 5));
  }

  static class Inner {}

  @Test
  public void appLogWritesDatedFilesAndMovesThem() throws Exception {
    // The arguments give the folder, the file name and the starting verbosity; mirroring is turned
    // off so the output goes only to the file.
    AppLog log = new AppLog(tmp.getRoot().getPath(), "app.log", Log.INFO);
    log.setMirrorToScreen(false);
    log.report("Src", 1, Log.INFO, "kept");
    log.report("Src", 2, Log.DEBUG, "below the verbosity");
    // move renames the current file with the current day and a _001 suffix, and the fresh file
    // records the move; the day is computed from the current date to match the name the log
    // builds.
    log.move();
    String day = new NmxDateFormat("yyyyMMdd").format(new java.util.Date());
    String moved = new String(Files.readAllBytes(new File(tmp.getRoot(), "app_" + day + ".log_001").toPath()));
    assertTrue(moved.contains("Src             (001) kept"));
    assertFalse(moved.contains("below the verbosity"));
    assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "app_" + day + ".log").toPath()))
        .contains("Moved log to app_" + day + ".log_001"));
    // Returns false because the date has not changed since the file was opened.
    assertFalse(log.reopenOnNewDate());
  }

  @Test
  public void rolloverLogsThrottlesAndThreadedLogs() throws Exception {
    // The last argument is a size limit of 200; six warnings overflow it once, giving exactly two
    // files numbered -001 and -002 after an eight-digit date, which sorting puts in order.
    ca.syberia.util.logging.AppLog rolling =
        new ca.syberia.util.logging.AppLog(tmp.getRoot().getPath(), "roll.log", Log.DEBUG, 200);
    for (int i = 0; i < 6; i++)
      rolling.report("Src", 3, Log.WARNING, "filling the file up " + i);
    rolling.flush();
    rolling.close();
    String[] files = tmp.getRoot().list();
    Arrays.sort(files);
    assertEquals(2, files.length);
    assertTrue(files[0].matches("roll_\\d{8}-001\\.log") && files[1].matches("roll_\\d{8}-002\\.log"));

    // The parent is a regular file, so the logs directory cannot be made; the println must still
    // complete without throwing.
    ca.syberia.util.logging.RolloverFilePrintStream.create(new File(tmp.newFile("plain"), "logs"), "x.log")
        .println("no file to write to");

    KeptLog log = new KeptLog();
    Log.installLog(log);
    // Within the 60000 interval only the first message passes, tagged with the count skipped
    // before it; the second is suppressed.
    LogMessageThrottle throttle = new LogMessageThrottle(60000);
    throttle.report("T", 1, Log.INFO, "first");
    throttle.report("T", 1, Log.INFO, "second");
    assertTrue(log.kept.toString().contains("first (0 skipped messages since last)"));
    assertFalse(log.kept.toString().contains("second"));

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // The current thread's name appears between spaces, ahead of the usual name and number fields.
    new ThreadedPrintLog(new PrintStream(out)).report("Name", 5, Log.WARNING, "threaded");
    assertTrue(out.toString(), out.toString().contains(" " + Thread.currentThread().getName() + " ")
        && out.toString().contains("(005) threaded"));
  }

  @Test
  public void iniParsing() throws Exception {
    // Input comes from an in-memory reader, with "test.ini" as the name used in error messages;
    // "//" starts a comment, both on a line of its own and after a value.
    SimpleParser parser = new SimpleParser("test.ini", new StringReader(
        "// comment\n[Section]\nName = value // trailing\nCount = 12\nRate = 2.5\nList = 1, 2,3\n[Next]\nBad = x\n"));
    assertEquals("Section", parser.getHeader());
    assertEquals("value", parser.readString("Name"));
    // The check only peeks, since readInt then reads the same Count line.
    assertTrue(parser.isNextLineParam("Count"));
    assertEquals(12, parser.readInt("Count"));
    assertEquals(2.5, parser.readDouble("Rate"), 0);
    // Array values are comma-separated, with or without spaces after the commas.
    assertArrayEquals(new int[] {1, 2, 3}, parser.readIntArray("List"));
    assertTrue(parser.isNextLineHeader("Next"));
    try {
      parser.readString("Name");
      fail("a header where a value should be");
    } catch (IOException expected) {
      // The message names the expected key, the header found instead, its line number and the
      // source name.
      assertEquals("Expected Name, got [Next] at line 7 of test.ini", expected.getMessage());
    }
    try {
      parser.readInt("Bad");
      fail("not a number");
    } catch (IOException expected) {
      assertTrue(expected.getMessage().startsWith("Integer format error"));
    }
    // Returns null once the input runs out.
    assertNull(parser.getHeader());
  }
}
