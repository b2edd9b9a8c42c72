/*
 * Tests the ring-buffer readers and writer in this package. makeNaqsRingBuffer feeds lines of a
 * time, a sample count and the samples to a Python maker that writes s01bbe.rbf of network CN.
 * readNaqsRingBuffer runs Naqs32DataRbfReader in its own JVM on that file and returns what it
 * prints. The packet test writes a file with RbfWrapper and reads it back with
 * PacketDataRbfReader.
 */
package ca.syberia.acq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import ca.syberia.packet.DecompDataPacket;
import ca.syberia.util.LittleEndian;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RingBufferTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Makes s01bbe.rbf of network CN in a new folder with the stand-in maker. */
  private File makeNaqsRingBuffer(String blocks) throws Exception {
    File dir = tmp.newFolder();
    // Runs in the new folder so the file lands there; blocks go in on stdin, which is closed so
    // the maker can finish.
    Process maker = new ProcessBuilder("python3", new File("stubs/make_naqs_rbf.py").getAbsolutePath(),
        "s01bbe.rbf", "CN").directory(dir).start();
    maker.getOutputStream().write(blocks.getBytes());
    maker.getOutputStream().close();
    assertEquals(0, maker.waitFor());
    return new File(dir, "s01bbe.rbf");
  }

  /** Makes s01bbe.rbf, then runs the reader program on it. */
  private String readNaqsRingBuffer(String blocks) throws Exception {
    File dir = makeNaqsRingBuffer(blocks).getParentFile();
    // Same class path and native library path as the server tests, run with no arguments in the
    // folder holding s01bbe.rbf.
    Process reader = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
        "-Djava.library.path=" + new File("target/native").getAbsolutePath(), Naqs32DataRbfReader.class.getName())
        .directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
    // If the reader is still running after 30 seconds, exitValue below throws.
    reader.waitFor(30, TimeUnit.SECONDS);
    assertEquals(0, reader.exitValue());
    return new String(Files.readAllBytes(new File(dir, "out.txt").toPath()));
  }

  @Test
  public void readsANaqsRingBuffer() throws Exception {
    String printed = readNaqsRingBuffer("1000 10 1 2 3 4 5 6 7 8 9 10\n1001 5 1 2 3 4 5\n1002 5 6 7 8 9 10\n");
    // One entry per block, numbered from 1, with the block's sample count and an end time one
    // second after its start.
    assertEquals(" Sample Number in Packet 10Packet Number 1StartTime: 1000.0EndTime: 1001.0\n"
        + "duration of P: 1.0\n"
        + " Sample Number in Packet 5Packet Number 2StartTime: 1001.0EndTime: 1002.0\n"
        + "duration of P: 1.0\n"
        + " Sample Number in Packet 5Packet Number 3StartTime: 1002.0EndTime: 1003.0\n"
        + "duration of P: 1.0\n", printed);
    // A ring buffer made from no blocks prints nothing.
    assertEquals("", readNaqsRingBuffer(""));
  }

  @Test
  public void disposedYFileHeaderLeavesTheNextOneAlone() throws Exception {
    Naqs32DataRbfReader reader = new Naqs32DataRbfReader();
    assertEquals(0, reader.openRingBuffer(makeNaqsRingBuffer("1000 1 5\n").getPath()));
    YFile first = reader.getYFileHeader();
    first.dispose();
    // Fetching a second header and then disposing the first again must leave the second one
    // intact, still reporting CN.
    YFile second = reader.getYFileHeader();
    first.dispose(); // as its finalize() does after an explicit dispose
    assertEquals("CN", second.getNetworkID());
    assertEquals(0, reader.closeRingBuffer());
  }

  private static byte[] dataPacket(int time, int firstSample) {
    // Type 1 at offset 0, time at 1, instrument 101 at 7, rate and channel at 13, first sample as
    // 24 bits at 14, then differences from 18.
    byte[] packet = new byte[34];
    packet[0] = 1;
    LittleEndian.writeInt(packet, 1, time);
    LittleEndian.writeShort(packet, 7, (short) 101);
    packet[13] = (byte) (9 << 3); // 100 sps, channel 0
    LittleEndian.writeInt24(packet, 14, firstSample);
    packet[17] = 0x40; // one sub-frame of four byte differences
    // Differences 1, 2 and 3 after a first sample s give s, s+1, s+3, s+6; for time 1003 that is
    // 3, 4, 6, 9.
    packet[18] = 1;
    packet[19] = 2;
    packet[20] = 3;
    return packet;
  }

  @Test
  public void writesAndReadsAPacketRingBuffer() throws Exception {
    String file = new File(tmp.getRoot(), "packets.rbf").getPath();
    RbfWrapper writer = new RbfWrapper();
    // Six packets go in, timed 1000 to 1005, and the reader later reports only 1002 to 1005.
    assertEquals(0, writer.createRingBuffer(file, 4, 7, 1, 0, true));
    for (int time = 1000; time < 1006; time++)
      assertEquals(0, writer.addPacket(dataPacket(time, time - 1000)));
    assertEquals(0, writer.closeRingBuffer());

    PacketDataRbfReader reader = new PacketDataRbfReader();
    // A missing file must fail to open, and so must opening the written file through RbfWrapper
    // with false.
    assertNotEquals(0, reader.openRingBuffer(new File(tmp.getRoot(), "missing.rbf").getPath()));
    assertNotEquals(0, new RbfWrapper().openRingBuffer(file, false));
    assertEquals(0, reader.openRingBuffer(file));
    assertEquals(1002, reader.getStartTime());
    assertEquals(1005, reader.getEndTime());
    assertEquals("", reader.getYFileHeader().getNetworkID());
    // Between 1003 and 1004 the reader returns the packets timed 1003 and 1004, then null.
    DecompDataPacket first = reader.extractFirstDataPacket(1003, 1004);
    assertEquals(1003.0, first.getStartTime(), 0);
    assertEquals(100, first.getSampleRate());
    assertArrayEquals(new int[] {3, 4, 6, 9}, first.getSamples());
    assertEquals(1004.0, reader.extractNextDataPacket(1003, 1004).getStartTime(), 0);
    assertNull(reader.extractNextDataPacket(1003, 1004));
    assertEquals(0, reader.closeRingBuffer());
  }
}
