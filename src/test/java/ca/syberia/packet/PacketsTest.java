/*
 * Covers the packet package: NMX data packets and their decompressed form, HRD command packets,
 * the packet ring buffer's resending, the distributors and dispatchers that route packets, FIR
 * decimation, and the trigger, event and calibration response formats. dataPacketBytes builds one
 * raw packet body with a chosen type byte. withOsn prefixes it with a four-byte oldest sequence
 * number of 3, so most tests start from the same bytes.
 */
package ca.syberia.packet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.acq.fir.FirTable;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.LittleEndian;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;

import org.junit.Test;

public class PacketsTest {
  /** A data packet of instrument 101, channel 2 at 100 sps: first sample 1000, then differences 1..16. */
  static byte[] dataPacketBytes(int type) {
    byte[] guts = new byte[34];
    guts[0] = (byte) type;
    LittleEndian.writeInt(guts, 1, 1000);
    // 5000 at offset 5 is read back as half a second, giving the start time of 1000.5 checked
    // later.
    LittleEndian.writeShort(guts, 5, (short) 5000);
    LittleEndian.writeShort(guts, 7, (short) 101);
    // Sequence number 7, which getSequenceNumber returns.
    LittleEndian.writeInt(guts, 9, 7);
    // The rate index sits above the low three bits, which hold channel 2.
    guts[13] = (byte) ((SampleRateTable.getIndex(100) << 3) | 2);
    LittleEndian.writeInt24(guts, 14, 1000);
    guts[17] = 0x55; // four sub-frames of four byte differences
    for (int i = 0; i < 16; i++)
      guts[18 + i] = (byte) (i + 1);
    return guts;
  }

  static byte[] withOsn(byte[] guts) {
    byte[] buffer = new byte[guts.length + 4];
    // Oldest sequence number 3, little-endian, ahead of the packet body.
    LittleEndian.writeInt(buffer, 0, 3);
    System.arraycopy(guts, 0, buffer, 4, guts.length);
    return buffer;
  }

  @Test
  public void ringBufferDemoForwardsAndResends() throws Exception {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // The demo prints to System.out, so output is captured here and the real stream is restored in
    // finally.
    System.setOut(new PrintStream(printed));
    try {
      PacketRingBuffer.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString();
    for (int seq = 100; seq < 130; seq++)
      assertTrue(text, text.contains("got HRD101-Data:" + seq + " @ "));
    // The demo's retransmission request for 101 to 102 must be followed by both packets being
    // delivered again.
    assertTrue(text.contains("retx ReTxRequest HRD101:0 101-102 key 6619392 want 6619392\n"
        + "got HRD101-Data:101 @ 00:18:21.089 osn 101\ngot HRD101-Data:102 @ 00:18:22.089 osn 101\n"));

    java.util.List<Integer> sent = new java.util.ArrayList<>();
    byte[] guts = dataPacketBytes(1);
    DataPacket data = new DataPacket(guts, 0);
    // A buffer of six for this packet's key whose consumer records each forwarded sequence number.
    PacketRingBuffer gaps = new PacketRingBuffer(data.getKey(), 6, p -> sent.add(p.getSequenceNumber()));
    // Sequence 3 is skipped; each packet is forwarded as it arrives.
    for (int sequence : new int[] {1, 2, 4, 5}) {
      LittleEndian.writeInt(guts, 9, sequence);
      gaps.put(new DataPacket(guts.clone(), 0));
    }
    // A request for sequences 2 to 4 resends 2 and 4, and nothing for the missing 3, so the record
    // reads 1, 2, 4, 5, 2, 4.
    gaps.put(new ReTxRequestPacket(1, 101, 1, 2, 2, 4));
    assertEquals(Arrays.asList(1, 2, 4, 5, 2, 4), sent);
  }

  @Test
  public void factoryParsesEachPacketType() throws Exception {
    Class<?>[] classes = {DataPacket.class, SohPacket.class, TimeSyncPacket.class, LogPacket.class,
        SerialPacket.class, FillerPacket.class, NmxPacket.class};
    // Type codes paired in order with the classes above; type 3 parses as a plain NmxPacket.
    int[] types = {1, 2, 4, 5, 6, 9, 3};
    for (int i = 0; i < types.length; i++) {
      byte[] buffer = withOsn(dataPacketBytes(types[i]));
      assertSame(classes[i], NmxPacketFactory.makePacket(buffer, 0, buffer.length).getClass());
      assertSame(classes[i], NmxPacketFactory.makePacket(dataPacketBytes(types[i])).getClass());
    }
    // A packet cut to 30 bytes, a 21-byte buffer and a 2-byte buffer must each be refused.
    for (byte[] bad : new byte[][] {Arrays.copyOf(withOsn(dataPacketBytes(1)), 30), new byte[21], new byte[2]}) {
      try {
        NmxPacketFactory.makePacket(bad, 0, bad.length);
        fail("no valid packet");
      } catch (InvalidInputException expected) {
      }
    }
    try {
      // An empty array has no type byte to dispatch on.
      NmxPacketFactory.makePacket(new byte[0]);
      fail("no packet type");
    } catch (InvalidInputException expected) {
    }
  }

  @Test
  public void dataPacketDecodesIntoDecompDataPacket() throws Exception {
    DataPacket data = (DataPacket) NmxPacketFactory.makePacket(withOsn(dataPacketBytes(1)), 0, 38);
    assertEquals(3, data.getOldestSequence());
    assertEquals(7, data.getSequenceNumber());
    assertEquals(2, data.getChannel());
    // 1000 seconds plus 5000 from offset 5 gives 1000.5.
    assertEquals(1000.5, data.getStartTime(), 1e-9);
    DecompDataPacket decomp = new DecompDataPacket(data);
    assertEquals(NmxPacket.getKeyOf(1, 2, 101), decomp.getKey());
    assertEquals(100, decomp.getSampleRate());
    int[] expected = new int[16];
    // Each sample adds the next difference: 1000, 1001, 1003, 1006, and so on up to 1120.
    for (int i = 0, x = 1000; i < 16; x += ++i)
      expected[i] = x;
    assertArrayEquals(expected, decomp.getSamples());

    byte[] wire = new byte[decomp.getDataLength()];
    decomp.writeTo(wire, 0);
    // Writing the decompressed packet and parsing it back must give the same samples.
    assertArrayEquals(expected, new DecompDataPacket(wire, 0, wire.length).getSamples());
    assertTrue(decomp.toString(), decomp.toString().endsWith("101-3 @ 16:40.500  16 samples at 100 sps"));
  }

  @Test
  public void hrdCommandPacketsWriteTheirBytes() throws Exception {
    byte[] ping = new byte[26];
    new HrdPingPacket(0x01020304, 101).writeTo(ping, 0);
    // Instrument 101 as a little-endian short, 0x01020304 little-endian, then 7, zero-padded to 26
    // bytes.
    assertArrayEquals(Arrays.copyOf(new byte[] {101, 0, 4, 3, 2, 1, 7}, 26), ping);

    byte[] retx = new byte[26];
    new ReTxRequestPacket(1, 101, 1, 2, 95, 96).writeTo(retx, 0);
    assertArrayEquals(Arrays.copyOf(new byte[] {101, 0, 1, 0, 0, 0, 2, 2, 1, 0, 95, 0, 0, 0, 96}, 26), retx);
    // With 255 at offset 7, the parsed request asks for key (2, 0, 101), the key used for SOH.
    ReTxRequestPacket soh = (ReTxRequestPacket) HrdCommandFactory.makePacket(
        Arrays.copyOf(new byte[] {101, 0, 1, 0, 0, 0, 2, (byte) 255}, 26), 0, 26);
    assertEquals(NmxPacket.getKeyOf(2, 0, 101), soh.getRequestedKey());

    byte[] dod = new byte[26];
    new DoDRequestPacket(1, 101, 3, 10, 20, 30).writeTo(dod, 0);
    DoDRequestPacket read = (DoDRequestPacket) HrdCommandFactory.makePacket(dod, 0, 26);
    // The text names the instrument, channel 3 and the range 10 to 20; the maximum time 30 is kept
    // separately.
    assertEquals("DoDRequest " + Instrument.getNameOf(101) + ":3 10-20", read.toString());
    assertEquals(30, read.getMaxTime());

    SWCalibrationCommandPacket sine = new SWCalibrationCommandPacket(1, 101, (byte) 4, (byte) 1,
        CalibrationCommandPacket.ATTENUATION_BY10X, CalibrationCommandPacket.AMPLITUDEUNIT_VOLT,
        2.5f, 0f, 1f, 0.5f, 60f, "cal-1", 1.25f);
    byte[] cal = new byte[sine.getDataLength()];
    sine.writeTo(cal, 0);
    assertEquals(76, cal.length);
    assertEquals(8, cal[6]);
    assertEquals(SWCalibrationCommandPacket.SUB_TYPE, cal[7]);
    // The short at offset 8 is the total length less 10: 76 gives 66 here, and 72 gives 62 for the
    // mass-centre command.
    assertEquals(66, LittleEndian.readShort(cal, 8));
    assertEquals(2.5f, LittleEndian.readFloat(cal, 16), 0f);
    assertEquals("cal-1", LittleEndian.readString(cal, 40, 32));
    assertEquals(1.25f, LittleEndian.readFloat(cal, 72), 0f);
    SWCalibrationCommandPacket back = new SWCalibrationCommandPacket(cal, 0, cal.length);
    assertEquals(1.25f, back.getFrequency(), 0f);
    assertEquals(60f, back.getDuration(), 0f);

    // The same bytes with only the subtype changed parse as a mass-centre command, which writes
    // itself in 72 bytes.
    cal[7] = MassCenterCommandPacket.SUB_TYPE;
    MassCenterCommandPacket massCentre = new MassCenterCommandPacket(cal, 0, cal.length);
    byte[] centred = new byte[massCentre.getDataLength()];
    massCentre.writeTo(centred, 0);
    assertEquals(72, centred.length);
    assertEquals(62, LittleEndian.readShort(centred, 8));
    try {
      // 50 bytes cannot hold a calibration command.
      new SWCalibrationCommandPacket(cal, 0, 50);
      fail("cut calibration command");
    } catch (InvalidInputException expected) {
    }
  }

  @Test
  public void packetsReachTheHandlersRegisteredForThem() throws Exception {
    NmxPacketQueue first = new NmxPacketQueue();
    NmxPacketQueue second = new NmxPacketQueue();
    NmxPacketDistributor distributor = new NmxPacketDistributor();
    distributor.addSubscriber(first);
    distributor.addSubscriber(new NmxPacketConnector(second));
    // Adding the same queue a second time must not make it receive two copies.
    distributor.addSubscriber(first);
    NmxPacket packet = NmxPacketFactory.makePacket(dataPacketBytes(1));
    distributor.put(packet);
    assertEquals(1, first.size());
    // The connector passes the very same packet object on to its queue.
    assertSame(packet, second.get(100));
    distributor.removeSubscriber(first);
    distributor.put(packet);
    assertEquals(1, first.size());

    HrdCommandQueue instrument101 = new HrdCommandQueue();
    HrdCommandQueue soh = new HrdCommandQueue();
    HrdCommandDispatcher dispatcher = new HrdCommandDispatcher();
    // Handlers are keyed: the ping to 101 reaches instrument101, the retransmit request reaches
    // the SOH queue, and the ping to 102 matches no handler.
    dispatcher.addHandler(new HrdCommandConnector(instrument101), NmxPacket.getKeyOf(0, 0, 101));
    dispatcher.addHandler(soh, NmxPacket.getKeyOf(2, 0, 101));
    HrdCommandDistributor commands = new HrdCommandDistributor();
    commands.addSubscriber(dispatcher);
    commands.put(new HrdPingPacket(1, 101));
    commands.put(new ReTxRequestPacket(1, 101, 255, 1, 2));
    commands.put(new HrdPingPacket(1, 102));
    assertEquals(1, instrument101.size());
    assertEquals(1, soh.size());
  }

  @Test
  public void firFilterDecimatesAStream() throws Exception {
    DecompDataQueue out = new DecompDataQueue();
    int key = NmxPacket.getKeyOf(1, 0, 101);
    // Stage 0 of the coefficient set for going from 30 to 10 samples per second.
    double[] coefficients = new FirTable().getFirCoeffs(30, 10).getStage(0).getStageCoeffs();
    FirFilter filter = new FirFilter(key, out, coefficients, 3, 1, 30);
    int[] samples = new int[30];
    Arrays.fill(samples, 1000);
    for (int second = 0; second < 10; second++) {
      filter.put(new DecompDataPacket(key, 2000 + second, samples, 30, 30));
      // Zero-valued packets for a neighbouring key must be ignored, otherwise outputs would drift
      // well below 1000.
      filter.put(new DecompDataPacket(key + 1, 2000 + second, new int[30], 30, 30));
    }
    // Only a lower bound is checked on the number of outputs.
    assertTrue(out.size() >= 4);
    DecompDataPacket first = out.get(100);
    DecompDataPacket second = out.get(100);
    assertEquals(10, first.getNumSamples());
    assertEquals(10, first.getSampleRate());
    assertEquals(1.0, second.getStartTime() - first.getStartTime(), 1e-9);
    for (int value : second.getSamples())
      assertEquals(1000, value, 5);

    DecompDataQueue passed = new DecompDataQueue();
    // One coefficient of 1 with factor 2 just keeps every other sample; inputs 0 to 14 come out as
    // the pairs {0,2}, {4,6}, {8,10}, {12,14}, which cross packet boundaries.
    FirFilter decimator = new FirFilter(key, passed, new double[] {1}, 2, 1, 5);
    for (int at = 0; at < 3; at++) {
      int[] five = new int[5];
      for (int i = 0; i < 5; i++) five[i] = 5 * at + i;
      decimator.put(new DecompDataPacket(key, 2000 + at, five, 5, 5));
    }
    for (int at = 0; at < 16; at += 4)
      assertArrayEquals(new int[] {at, at + 2}, passed.get(100).getSamples());
  }

  @Test
  public void triggersEventsAndCalibrationResponsesBothWays() throws Exception {
    StaLtaTrigger trigger = new StaLtaTrigger("STN01", 9, 1000.25, 2f, 3f, 4f, 5f, 6f, 7f, 8f, 1);
    byte[] wire = new byte[trigger.getDataLength()];
    trigger.writeTo(wire, 0);
    // Trigger fields are big-endian: the station name in 12 bytes at 0 and the time as a double at
    // 16.
    assertEquals("STN01", ca.syberia.util.BigEndian.readString(wire, 0, 12));
    assertEquals(1000.25, ca.syberia.util.BigEndian.readDouble(wire, 16), 0);
    StaLtaTrigger read = new StaLtaTrigger(wire, 0, wire.length);
    byte[] again = new byte[wire.length];
    read.writeTo(again, 0);
    // Parsing and writing again must reproduce the bytes exactly.
    assertArrayEquals(wire, again);
    try {
      // One byte short must be refused.
      new StaLtaTrigger(wire, 0, wire.length - 1);
      fail("short trigger");
    } catch (InvalidInputException expected) {
    }
    TriggerDistributor triggers = new TriggerDistributor();
    TriggerPacket[] got = new TriggerPacket[1];
    // The connector hands the same trigger object to the lambda.
    triggers.addSubscriber(new TriggerConnector(p -> got[0] = p));
    triggers.put(read);
    assertSame(read, got[0]);

    EventPacket event = new EventPacket(1, 2, 1000.5, 30, new String[] {"STN01.BHZ", "STN02.BHZ"});
    wire = new byte[event.getDataLength()];
    event.writeTo(wire, 0);
    EventPacket eventBack = new EventPacket(wire, 0, wire.length);
    assertEquals(Arrays.asList("STN01.BHZ", "STN02.BHZ"), Arrays.asList(eventBack.getNames()));
    assertEquals(30, eventBack.getDuration(), 0);
    // Raising the name count at offset 24 to 3 while only two names are present must be refused.
    ca.syberia.util.BigEndian.writeInt(wire, 24, 3);
    try {
      new EventPacket(wire, 0, wire.length);
      fail("more names than bytes");
    } catch (IllegalArgumentException expected) {
    }

    CalibrationResponse response = new CalibrationResponse(1.5f, 2f, "STN01", "BHZ", "resp", "r1", "h1", "u1", true);
    wire = new byte[response.getDataLength()];
    response.writeTo(wire, 0);
    CalibrationResponse back = new CalibrationResponse(wire, 0, wire.length);
    // The text shows station.channel, both calibration values, and the IDs and user given to the
    // constructor.
    assertEquals("CalResp: STN01.BHZ calib:1.5 calper:2.0 ID: h1.r1 by user u1", back.toString());
    assertTrue(back.getInSpec());
    try {
      // Twelve bytes cannot hold the whole response.
      new CalibrationResponse(Arrays.copyOf(wire, 12), 0, 12);
      fail("cut response");
    } catch (IllegalArgumentException expected) {
    }
  }
}
