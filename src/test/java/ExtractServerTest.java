/*
 * Launches ExtractServer with an invalid verbosity and waits for its daily log to report that it
 * is listening. It then checks that the port accepts a connection and drives the console with D,
 * an unknown X, M and QUIT. Finally it checks the exit code, the captured stdout, the moved log
 * and the new log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Writer;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractServerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  @Test
  public void startsListensAndObeysItsConsole() throws Exception {
    File dir = tmp.getRoot();
    int port = Program.freePort();
    Files.write(new File(dir, "ExtractServer.ini").toPath(), ("[ExtractServer]\nPort = " + port
        + "\nVerbosity = LOUD\nTimeout = 30\nCallback = FALSE\nDirectories = 1\n[RingBuffers]\nRingBuffDir = "
        + tmp.newFolder("rbf") + "\n").getBytes());
    Process server = Program.start(dir, "ExtractServer", "ExtractServer.ini");

    SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
    day.setTimeZone(TimeZone.getTimeZone("GMT"));
    // The log name carries the current GMT day as yyyyMMdd.
    File log = new File(dir, "Extract_" + day.format(new Date()) + ".log");
    // Polls for up to about ten seconds until the log shows the listener is up.
    for (int i = 0; i < 100 && !(log.exists() && Program.read(log).contains("Waiting for connections")); i++)
      Thread.sleep(100);
    new Socket("localhost", port).close();

    Writer console = new OutputStreamWriter(server.getOutputStream());
    // From the assertions below, D sets DEBUG, X is reported as invalid, M moves the log to a _001
    // file and QUIT exits with status 0.
    console.write("D\nX\nM\nQUIT\n");
    console.flush();
    assertTrue(server.waitFor(20, TimeUnit.SECONDS));
    assertEquals(0, server.exitValue());

    // The bad verbosity is reported on stdout.
    assertTrue(Program.read(new File(dir, "stdout.txt")).contains("LOUD is not a valid verbosity level."));
    // Everything logged before M is in the moved file, and the move notice and exit message are in
    // the new one.
    String moved = Program.read(new File(dir, log.getName() + "_001"));
    assertTrue(moved.contains("* ExtractServer Data Extraction Service"));
    assertTrue(moved.contains("Software watchdog not found."));
    assertTrue(moved.contains("Waiting for connections on port " + port));
    assertTrue(moved.contains("Log verbosity set to DEBUG"));
    assertTrue(moved.contains("Invalid console input: X"));
    String current = Program.read(log);
    assertTrue(current.contains("Moved log to " + log.getName() + "_001"));
    assertTrue(current.contains("User exit."));
  }
}
