/*
 * Checks ExtractRequest's wire form in both directions, the validation done by its constructor and
 * by ExtractTime, and CommandLineEditor's parameter lookup and replacement. It also checks that
 * ExtractSocket, ClientImage and ExtractRuntime end when their peer or program is gone. roundTrip
 * writes a request into a buffer sized by getDataLength and parses it back, and the format test
 * uses it for both request types.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import ca.syberia.util.InvalidInputException;

import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.Test;

public class ExtractRequestTest {
  private static final InetAddress ME = InetAddress.getLoopbackAddress();

  private static ExtractRequest roundTrip(ExtractRequest request) {
    byte[] wire = new byte[request.getDataLength()];
    request.writeTo(wire, 0);
    return new ExtractRequest(wire, 0, wire.length);
  }

  @Test
  public void requestWireFormatBothWays() throws Exception {
    ExtractRequest request = new ExtractRequest(ME, ExtractRequest.DECIM_EXTRACT,
        new ExtractTime("2026-01-02-03-04-05"), 60, "st1", ExtractRequest.Ringbuffer_Path, "out", "coef.txt");
    byte[] wire = new byte[request.getDataLength()];
    request.writeTo(wire, 0);
    // For DECIM_EXTRACT from Ringbuffer_Path the text is the client address, -m with the time, an
    // empty -f, -i with the station, -d, -o, then the coefficient file.
    String text = "127.0.0.1 -m 2026-01-02-03-04-05 -f  -i st1 -d 60 -o out coef.txt";
    // Request type 3 leads the buffer as a big-endian int.
    assertArrayEquals(new byte[] {0, 0, 0, 3}, Arrays.copyOf(wire, 4));
    // The text is terminated by a zero byte, which getDataLength counts.
    assertEquals(text + "\0", new String(wire, 4, wire.length - 4));

    ExtractRequest read = roundTrip(request);
    assertEquals(3, read.getRequestType());
    assertEquals("127.0.0.1", read.getClientName());
    // Parsing splits at the client address: the extract command keeps its leading space and ends
    // with the -o value, and the remainder, still with its leading space, becomes the format
    // command.
    assertEquals(" -m 2026-01-02-03-04-05 -f  -i st1 -d 60 -o out", read.getExtractCmd());
    assertEquals(" coef.txt", read.getFormatCmd());

    ExtractRequest soh = roundTrip(new ExtractRequest(ME, ExtractRequest.SOH_EXTRACT,
        new ExtractTime("2026-01-02-03-04-05"), 10, "soh", ExtractRequest.ChannelList_Path, "out", null));
    // ChannelList_Path puts the bare station before -s with no -i flag, and a null format file
    // parses back as an empty format command.
    assertEquals(" soh -s 2026-01-02-03-04-05 -d 10 -o out", soh.getExtractCmd());
    assertEquals("", soh.getFormatCmd());
  }

  @Test
  public void invalidRequestsAreRefused() throws Exception {
    ExtractTime time = new ExtractTime("2026-01-02-03-04-05");
    // Types 4 and -1 and source 2 must each be rejected by the constructor.
    for (int[] typeAndSource : new int[][] {{4, 1}, {-1, 1}, {1, 2}}) {
      try {
        new ExtractRequest(ME, typeAndSource[0], time, 60, "st1", typeAndSource[1], "out", null);
        fail("type " + typeAndSource[0] + ", source " + typeAndSource[1]);
      } catch (InvalidInputException expected) {
      }
    }
    try {
      // DECIM_EXTRACT needs a coefficient file, so an empty name is refused.
      new ExtractRequest(ME, ExtractRequest.DECIM_EXTRACT, time, 60, "st1", 1, "out", "");
      fail("decimation without a coefficient file");
    } catch (InvalidInputException expected) {
    }
    try {
      // The time must be dash-separated throughout; a space and colons make ExtractTime throw.
      new ExtractTime("2026-01-02 03:04:05");
      fail("badly formed time");
    } catch (ExtractException expected) {
    }
  }

  @Test
  public void commandLineParameters() {
    // getParam returns the word after a flag, or null when the flag is absent; replaceParam swaps
    // only that word and returns the line unchanged for an absent flag.
    String line = "-m 2026 -i st1 -o out";
    assertEquals("st1", CommandLineEditor.getParam(line, "-i"));
    assertEquals("out", CommandLineEditor.getParam(line, "-o"));
    assertNull(CommandLineEditor.getParam(line, "-s"));
    assertEquals("-m 2026 -i /rbf/st1 -o out", CommandLineEditor.replaceParam(line, "-i", "/rbf/st1"));
    assertEquals("-m 2026 -i st1 -o /local/", CommandLineEditor.replaceParam(line, "-o", "/local/"));
    assertEquals(line, CommandLineEditor.replaceParam(line, "-s", "x"));
  }

  @Test
  public void brokenConnectionsAndProgramsEndTheirWork() throws Exception {
    // Backlog 2 lets the second client socket connect even though only the first is accepted.
    try (ServerSocket server = new ServerSocket(0, 2, ME); Socket client = new Socket(ME, server.getLocalPort());
        Socket accepted = server.accept(); Socket pinged = new Socket(ME, server.getLocalPort())) {
      DataOutputStream out = new DataOutputStream(client.getOutputStream());
      // Writes a header naming DataType and then only three data bytes before closing, so up to 20
      // receives must end in EOFException.
      out.writeInt(0);
      out.writeInt(ExtractRequest.DataType);
      out.writeInt(10);
      out.write(new byte[3]);
      client.close();
      ExtractSocket socket = new ExtractSocket(accepted);
      try {
        for (int i = 0; i < 20; i++) socket.receive();
        fail("a request cut short");
      } catch (EOFException expected) {
      }

      // ClientImage on an already closed socket must finish within about five seconds, 50 polls of
      // 100 ms.
      ClientImage image = new ClientImage(pinged);
      pinged.close();
      image.start();
      for (int i = 0; i < 50 && image.isAlive(); i++) Thread.sleep(100);
      assertFalse(image.isAlive());
    }

    try {
      // A program that cannot be started must surface as ExtractException.
      new ExtractRuntime(1000).exec("no-such-program", "", "target/no-such-folder", new StringWriter());
      fail("a program that does not start");
    } catch (ExtractException expected) {
    }
  }
}
