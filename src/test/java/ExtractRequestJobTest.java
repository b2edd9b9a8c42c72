/*
 * Runs ExtractServer as a separate process over a temporary ring-buffer folder and talks to it
 * through its socket protocol. It checks the order of status acknowledgements and the zip archives
 * that appear under ftproot. startServer writes the ini file and launches the process. request
 * connects, directly or through a callback connection as the shared callback field says, sends one
 * packet and collects message types until an FTP or error acknowledgement ends the exchange.
 * zipped lists an archive's entries; startServer must run before request, and stop destroys the
 * process after each test.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipFile;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExtractRequestJobTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private Process server;
  private int port;
  /**
   * Set by startServer and read by request, so the client connects in the mode the server was
   * configured for.
   */
  private boolean callback;

  @After
  public void stop() {
    if (server != null) server.destroy();
  }

  private void startServer(boolean callback) throws Exception {
    this.callback = callback;
    // The station folder sits one level below rbf, so its parent becomes RingBuffDir in the ini
    // file.
    File rbf = tmp.newFolder("rbf", "station1");
    // A header line h and four samples; the decimated archive checked later must end with h, 2 and
    // 4.
    Files.write(new File(rbf, "bhz.dat").toPath(), "h\n1\n2\n3\n4\n".getBytes());
    port = Program.freePort();
    Files.write(tmp.newFile("ExtractServer.ini").toPath(), ("[ExtractServer]\nPort = " + port
        + "\nVerbosity = DEBUG\nTimeout = 30\nCallback = "
        + (callback ? "TRUE" : "FALSE") + "\nDirectories = 1\n[RingBuffers]\nRingBuffDir = "
        + rbf.getParent() + "\n").getBytes());
    // The server runs in the temporary root, so ftproot and its logs are created there.
    server = Program.start(tmp.getRoot(), "ExtractServer", "ExtractServer.ini");
  }

  private List<Integer> request(ca.syberia.packet.Packable request) throws Exception {
    ExtractSocket socket = null;
    // The server needs time to open its port, so refused connections are retried every 100 ms;
    // once i passes 100, roughly ten seconds in, the refusal is rethrown.
    for (int i = 0; socket == null; i++) {
      try {
        socket = callback ? new ExtractSocket(ca.syberia.net.CallbackServer.connect(
            InetAddress.getLoopbackAddress(), port, 10000)) : new ExtractSocket("localhost", port);
      } catch (java.net.ConnectException e) {
        if (i > 100) throw e;
        Thread.sleep(100);
      }
    }
    socket.setTimeout(30000);
    socket.send(request);
    List<Integer> acks = new ArrayList<>();
    // Stops once the last recorded type is FTP_ACK or ERROR_MSG; the isEmpty test keeps acks.get
    // from running on an empty list.
    while (acks.isEmpty() || !Arrays.asList(StatusMessage.FTP_ACK, StatusMessage.ERROR_MSG)
        .contains(acks.get(acks.size() - 1))) {
      StatusMessage message = (StatusMessage) socket.receive();
      // Null receives and PING keep-alives are skipped, so the list holds only the progress
      // acknowledgements.
      if (message != null && message.getMessageType() != StatusMessage.PING) {
        acks.add(message.getMessageType());
        // Every error this class provokes must carry the server's generic refusal text.
        if (message.getMessageType() == StatusMessage.ERROR_MSG)
          assertEquals("Invalid request", message.getMessageString());
      }
    }
    socket.close();
    return acks;
  }

  private List<String> zipped(String dest, String id) throws Exception {
    List<String> names = new ArrayList<>();
    // The archive is named after the request time and placed under ftproot in the requested
    // destination folder.
    try (ZipFile zip = new ZipFile(new File(tmp.getRoot(), "ftproot/" + dest + "/" + id + ".zip"))) {
      zip.stream().forEach(e -> names.add(e.getName()));
    }
    // Sorted so the comparison does not depend on the order of entries in the zip.
    Collections.sort(names);
    return names;
  }

  @Test
  public void clientGetsExtractedData() throws Exception {
    startServer(false);
    InetAddress me = InetAddress.getLoopbackAddress();

    // An SOH request with source 0 yields only EXTRACT_ACK then FTP_ACK, and an archive holding a
    // log named after the time plus bhz.dat.soh.
    String soh = "2026-01-02-03-04-05";
    assertEquals(Arrays.asList(StatusMessage.EXTRACT_ACK, StatusMessage.FTP_ACK), request(new ExtractRequest(
        me, ExtractRequest.SOH_EXTRACT, new ExtractTime(soh), 60, "station1", 0, "sohdest", null)));
    assertEquals(Arrays.asList(soh + ".log", "bhz.dat.soh"), zipped("sohdest", soh));

    String y = "2026-01-02-03-05-00";
    // A Y-file request adds X5DECOMP_ACK between the two; the decimation request below adds
    // DECIM_ACK after that.
    assertEquals(Arrays.asList(StatusMessage.EXTRACT_ACK, StatusMessage.X5DECOMP_ACK, StatusMessage.FTP_ACK),
        request(new ExtractRequest(me, ExtractRequest.YFILE_EXTRACT, new ExtractTime(y), 60, "station1",
            ExtractRequest.Ringbuffer_Path, "ydest", null)));
    assertEquals(Arrays.asList(y + ".log", "ybhz.dat"), zipped("ydest", y));

    String d = "2026-01-02-03-06-00";
    assertEquals(Arrays.asList(StatusMessage.EXTRACT_ACK, StatusMessage.X5DECOMP_ACK, StatusMessage.DECIM_ACK,
        StatusMessage.FTP_ACK), request(new ExtractRequest(me, ExtractRequest.DECIM_EXTRACT, new ExtractTime(d), 60,
            "station1", ExtractRequest.Ringbuffer_Path, "ddest", "coeffs.txt")));
    try (ZipFile zip = new ZipFile(new File(tmp.getRoot(), "ftproot/ddest/" + d + ".zip"))) {
      String decimated = new String(zip.getInputStream(zip.getEntry("ybhz.dat")).readAllBytes());
      assertTrue(decimated, decimated.startsWith("start=" + d) && decimated.endsWith("\nh\n2\n4\n"));
    }

    // A status message is not an extract request, so the server answers with ERROR_MSG alone.
    assertEquals(Arrays.asList(StatusMessage.ERROR_MSG), request(new StatusMessage(StatusMessage.PING, "hi")));
    // Two raw requests must be refused: one gives -s a relative path leading out of the temporary
    // root, the other puts a newline inside the -o value.
    for (String line : new String[] {"-s ../" + tmp.getRoot().getName() + "-outside -d 60 -o out",
        "-s 2026-01-02-03-07-00 -d 60 -o out\nput"}) {
      byte[] text = ("127.0.0.1 station1 " + line).getBytes();
      // Big-endian request type, then the text; allocating five bytes beyond the text leaves one
      // trailing zero byte after it.
      byte[] wire = ByteBuffer.allocate(text.length + 5).putInt(ExtractRequest.SOH_EXTRACT).put(text).array();
      assertEquals(Arrays.asList(StatusMessage.ERROR_MSG), request(new ExtractRequest(wire, 0, wire.length)));
    }
  }

  @Test
  public void callbackClientGetsExtractedData() throws Exception {
    startServer(true);
    String id = "2026-01-02-03-04-05";
    // The callback connection must give the same acknowledgements and archive as a direct one.
    assertEquals(Arrays.asList(StatusMessage.EXTRACT_ACK, StatusMessage.FTP_ACK), request(new ExtractRequest(
        InetAddress.getLoopbackAddress(), ExtractRequest.SOH_EXTRACT, new ExtractTime(id), 60, "station1", 0,
        "cbdest", null)));
    assertEquals(Arrays.asList(id + ".log", "bhz.dat.soh"), zipped("cbdest", id));
  }
}
