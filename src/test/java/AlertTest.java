/*
 * Tests the alert classes and the mail sender's configuration in one process. The tests cover a
 * sender and receiver pair on a local port, the wire format of AlertMessage and its percent
 * formatting, the recipient and threshold rules read from ini text, and the SystemMonitor's
 * startup and outage mails. Ini text is written by the ini helper to a temporary file, which
 * SimpleParser then reads. Alert keeps one installed handler for the whole process, so uninstall
 * clears it after every test, and the monitor test puts back the shared RX_TIMEOUTS values it
 * shortens.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertHandler;
import ca.syberia.alert.AlertMessage;
import ca.syberia.alert.AlertReceiver;
import ca.syberia.alert.AlertSender;
import ca.syberia.alert.SimpleAlertReceiverConfig;
import ca.syberia.alert.SimpleAlertSenderConfig;
import ca.syberia.util.InvalidInputException;
import ca.syberia.util.SimpleParser;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlertTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /** Keeps the alerts it is handed. */
  static class Alerts implements AlertHandler {
    final BlockingQueue<AlertMessage> got = new LinkedBlockingQueue<>();
    public void report(String src, String cls, int sev, String fmt, String args) { report(new AlertMessage(src, cls, sev, fmt, args)); }
    public void report(String cls, int sev, String fmt, String args) { report(null, cls, sev, fmt, args); }
    public void report(AlertMessage msg) { got.add(msg); }
  }

  @After
  public void uninstall() {
    // The installed handler is shared by every test. Clearing it keeps one test's sender or mailer
    // from receiving another test's alerts.
    Alert.install(null);
  }

  private SimpleParser ini(String text) throws IOException {
    File file = tmp.newFile();
    Files.write(file.toPath(), text.getBytes());
    return new SimpleParser(file.getPath());
  }

  private AlertMailSenderConfig mailConfig(String extra) throws IOException {
    AlertMailSenderConfig config = new AlertMailSenderConfig();
    // These six MailSender parameters are the base. Extra sections, such as thresholds or
    // recipients, are appended after them.
    config.load(ini("[MailSender]\nSourceId = mailer\nMailServer = 127.0.0.1\nSenderAddress = m@localhost\n"
        + "ReplyToAddress = m@localhost\nBccAddress = none\nTranslationFile = none\n" + extra));
    return config;
  }

  @Test
  public void senderSendsWhatReceiverTakes() throws Exception {
    // The sender and the receiver share one free port, and the receiver is started before the
    // sender.
    int port = Program.freePort();
    SimpleAlertSenderConfig senderConfig = new SimpleAlertSenderConfig();
    senderConfig.load(ini("[AlertSender]\nInetHost = localhost\nPort = " + port + "\nSourceId = st1\n"));
    SimpleAlertReceiverConfig receiverConfig = new SimpleAlertReceiverConfig();
    receiverConfig.load(ini("[AlertReceiver]\nPort = " + port + "\n"));
    Alerts alerts = new Alerts();
    AlertReceiver receiver = new AlertReceiver(receiverConfig, alerts);
    AlertSender sender = new AlertSender(senderConfig);
    receiver.start();
    sender.start();
    try {
      Alert.install(sender);
      // Alert.report goes through the installed sender, which adds its SourceId st1. The receiver
      // hands the decoded message to alerts.
      Alert.report("Quake", 4, "Magnitude %1", "/5.1");
      // Waits up to 10 seconds, because delivery over the socket does not happen within this call.
      AlertMessage got = alerts.got.poll(10, TimeUnit.SECONDS);
      assertNotNull(got);
      assertEquals("st1:Quake", got.toString());
      assertEquals(4, got.getSeverity());
      assertEquals("Magnitude 5.1", got.getMessage());
    } finally {
      sender.stop();
      receiver.stop();
    }
  }

  @Test
  public void alertWireFormatBothWays() throws Exception {
    AlertMessage alert = new AlertMessage("st1", "Quake", 4, "M %1", "/5");
    byte[] wire = new byte[alert.getDataLength()];
    alert.writeTo(wire, 0);
    // Each string is written as a two-byte big-endian length followed by its bytes, in the order
    // source, class, format, arguments: 3, 5, 4 and 2 bytes here.
    byte[] strings = {0, 3, 's', 't', '1', 0, 5, 'Q', 'u', 'a', 'k', 'e', 0, 4, 'M', ' ', '%', '1', 0, 2, '/', '5'};
    // The first 12 bytes are the severity as a four-byte big-endian int, then the time in
    // milliseconds as an eight-byte long, which ByteBuffer reads big-endian by default.
    assertArrayEquals(new byte[] {0, 0, 0, 4}, Arrays.copyOfRange(wire, 0, 4));
    assertEquals(alert.getMsgTimeMillis(), java.nio.ByteBuffer.wrap(wire, 4, 8).getLong());
    assertArrayEquals(strings, Arrays.copyOfRange(wire, 12, wire.length));

    AlertMessage read = new AlertMessage(wire, 0, wire.length);
    assertEquals(alert.getMsgTimeMillis(), read.getMsgTimeMillis());
    assertEquals("st1:Quake", read.toString());
    assertEquals("M 5", read.getMessage());
    // A non-ASCII character in the format must survive the round trip.
    alert = new AlertMessage("st1", "Beben", 4, "Stärke %1", "/5");
    wire = new byte[alert.getDataLength()];
    alert.writeTo(wire, 0);
    assertEquals("Stärke 5", new AlertMessage(wire, 0, wire.length).getMessage());
    // Dropping the last three bytes cuts into the arguments' length and bytes, and the constructor
    // must refuse this with InvalidInputException.
    try {
      new AlertMessage(Arrays.copyOf(wire, wire.length - 3), 0, wire.length - 3);
      fail("a cut message is refused");
    } catch (InvalidInputException expected) {
    }
  }

  @Test
  public void percentFormatting() {
    // The arguments begin with a comma, so the comma separates them: %1 is a, %2 is b, and %3,
    // with no third argument, becomes an asterisk. %% is a literal percent, %m the class, %p the
    // severity, %s the source and %a the raw arguments. %q%r turns into an asterisk and a CRLF.
    AlertMessage alert = new AlertMessage("st1", "Quake", 4, "", ",a,b");
    assertEquals("a-b-* 100% Quake/4/st1 ,a,b x*\r\n", alert.getMessage("%1-%2-%3 100%% %m/%p/%s %a x%q%r"));
    assertEquals(alert.getTimeString(), alert.getMessage("%t"));
    // The class PING, in capitals, still counts as a ping.
    assertTrue(new AlertMessage("st1", "PING", 1, "").isPing());
  }

  @Test
  public void recipientRules() throws Exception {
    // The threshold key is quake but is looked up below as QUAKE, so thresholds match without
    // regard to case.
    String rules = "[Thresholds]\nquake = 3\n[MailGroups]\nQuake = seismo\n[Recipients]\nQuake = a@x\n"
        + "seismo = b@x\nseismo = a@x\ndefault = ops@x\n";
    AlertMailSenderConfig config = mailConfig(rules);
    // Quake gets a@x directly, and b@x and a@x through the seismo group. a@x is expected only
    // once.
    assertEquals(Arrays.asList("a@x", "b@x"), config.getRecipientList("Quake"));
    // A class with no recipients and no group falls back to default. When an all entry exists,
    // Flood gets all@x instead, as checked two lines down.
    assertEquals(Arrays.asList("ops@x"), config.getRecipientList("Flood"));
    assertEquals(3, config.getThreshold("QUAKE"));
    // A class with no threshold gets 0.
    assertEquals(0, config.getThreshold("Flood"));
    assertEquals(Arrays.asList("all@x"), mailConfig(rules + "all = all@x\n").getRecipientList("Flood"));
    try {
      // A parameter that MailSender does not recognize makes the load fail with an IOException
      // naming it.
      mailConfig("Colour = red\n");
      fail("unknown parameter");
    } catch (IOException expected) {
      assertTrue(expected.getMessage().startsWith("Unrecognized parameter Colour"));
    }
  }

  @Test
  public void systemMonitorMailsComponentsGoingOfflineAndOnline() throws Exception {
    GreenMail smtp = new GreenMail(new ServerSetup(Program.freePort(), "127.0.0.1", "smtp"));
    smtp.start();
    // The mailer is expected to take the SMTP port from this system property.
    System.setProperty("mail.smtp.port", "" + smtp.getSmtp().getPort());
    // RX_TIMEOUTS is a static array, so its values are copied here and written back in finally.
    // Shortening them to 1 and 2 seconds lets st2 go stale and then offline within the test.
    int[] timeouts = SystemMonitor.RX_TIMEOUTS.clone();
    SystemMonitor.RX_TIMEOUTS[0] = 1;
    SystemMonitor.RX_TIMEOUTS[1] = 2;
    SystemMonitorConfig components = new SystemMonitorConfig();
    components.load(ini("[SystemMonitor]\nComponent = st1\nComponent = st2\n"));
    AlertMailSender mailer = new AlertMailSender(mailConfig("[Recipients]\ndefault = ops@x\n"),
        new SystemMonitor(components));
    Alert.install(mailer);
    mailer.start();
    try {
      // st1 pings every 300 ms for about 4.5 seconds. st2 pings only at the start and at the end,
      // so it is silent for about 4.2 seconds, past both timeouts, and then comes back.
      for (int i = 0; i < 15; i++) {
        mailer.report(new AlertMessage("st1", "ping", 0, ""));
        if (i == 0 || i == 14)
          mailer.report(new AlertMessage("st2", "ping", 0, ""));
        Thread.sleep(300);
      }
      // With timeouts measured in seconds, the outage is reported as 0 minutes.
      String[] expected = {"Nmx Alert system is now running\r\nComponents online: st1, st2",
          "No message received from st2 for 0 minutes", "Started receiving from st2 after outage"};
      // a slow mail can make a tick late, so st2 may step offline in one mail, not two
      smtp.waitForIncomingEmail(5000, 4);
      StringBuilder mails = new StringBuilder();
      for (MimeMessage mail : smtp.getReceivedMessages())
        mails.append(GreenMailUtil.getBody(mail));
      for (String text : expected)
        assertTrue(mails.toString(), mails.indexOf(text) >= 0);
      // At most four mails are expected: startup, st2 stale, st2 offline and st2 back online.
      assertTrue(smtp.getReceivedMessages().length <= 4);
    } finally {
      mailer.stop();
      smtp.stop();
      System.arraycopy(timeouts, 0, SystemMonitor.RX_TIMEOUTS, 0, timeouts.length);
    }
  }

  @Test
  public void systemIsUpAfterTheStartupTimeoutEvenWithComponentsOffline() throws Exception {
    SystemMonitorConfig components = new SystemMonitorConfig();
    components.load(ini("[SystemMonitor]\nComponent = st1\nComponent = st2\n"));
    SystemMonitor monitor = new SystemMonitor(components, 2);
    Alerts alerts = new Alerts();
    Alert.install(alerts);
    // An alert of any class, here Quake, is enough to count st2 as online.
    monitor.processAlert(new AlertMessage("st2", "Quake", 1, ""));
    // The first test posts nothing. By the second, the system-up message lists st2 as online and
    // st1 as offline, even though st1 never sent anything.
    monitor.test();
    assertTrue(alerts.got.isEmpty());
    monitor.test();
    assertEquals("Nmx Alert system is now running\nComponents online: st2\nComponents offline: st1\n",
        alerts.got.remove().getMessage());
  }
}
