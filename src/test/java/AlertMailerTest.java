/*
 * Runs the AlertMailer program as a separate process against a local GreenMail SMTP server and
 * checks, end to end, which alerts become mails, who gets them, what they look like and what
 * console commands change. Each test calls start, which writes a translation file and an ini into
 * a temporary folder, launches the process, waits for its log to mention the receiver and then
 * waits for the startup mail. stop then shuts down the sender, the process and the server. Mail
 * counts add up across a test, so each expected count includes every earlier mail, counted once
 * per recipient.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ca.syberia.alert.AlertSender;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AlertMailerTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private GreenMail smtp;
  private Process mailer;
  private Writer console;
  private AlertSender sender;
  private File log;

  /**
   * The ini sets a Quake threshold of 3, sends Quake to the seismo group as well, and sends any
   * other class to the default recipient. saveToFile is copied into SaveToFile unchanged.
   */
  private void start(String saveToFile) throws Exception {
    smtp = new GreenMail(new ServerSetup(Program.freePort(), "127.0.0.1", "smtp"));
    smtp.start();
    int alertPort = Program.freePort();
    File dir = tmp.getRoot();
    Files.write(new File(dir, "mail.properties").toPath(), ("mail.smtp.port = " + smtp.getSmtp().getPort()
        + "\nQuake.subject = Quake seen by %s\n").getBytes());
    Files.write(new File(dir, "AlertMailer.ini").toPath(), ("[Log]\nLogFilename = AlertMailer.log\n"
        + "LogDirectory = logs\nVerbosity = INFO\n[AlertReceiver]\nPort = " + alertPort + "\n[SystemMonitor]\n"
        + "[MailSender]\nSourceId = mailer\nMailServer = 127.0.0.1\nSenderAddress = mailer@localhost\n"
        + "ReplyToAddress = mailer@localhost\nBccAddress = none\nTranslationFile = mail.properties\n"
        + "SaveToFile = " + saveToFile + "\n[Thresholds]\nQuake = 3\n[MailGroups]\nQuake = seismo\n[Recipients]\n"
        + "Quake = quake@localhost\nseismo = seismo@localhost\ndefault = ops@localhost\n").getBytes());
    mailer = Program.start(dir, "AlertMailer", "AlertMailer.ini");
    console = new OutputStreamWriter(mailer.getOutputStream());
    log = new File(dir, "logs/AlertMailer_" + new ca.syberia.util.NmxDateFormat("yyyyMMdd").format(new java.util.Date()) + ".log");
    // Polls the dated log for about 10 seconds (100 waits of 100 ms) so that the receiver is
    // listening before the sender starts.
    for (int i = 0; i < 100 && !(log.exists() && Program.read(log).contains("AlertReceiver")); i++)
      Thread.sleep(100);
    sender = new AlertSender("localhost", alertPort, "station1");
    sender.start();
    // Waiting for the startup mail here makes it the first mail counted by every test.
    mail(1, "mailer:AlertSystemUp - Nmx Alert system is now running");
  }

  /**
   * Runs after each test, whatever it asserted, so that no mailer process or SMTP server outlives
   * it.
   */
  @After
  public void stop() {
    sender.stop();
    mailer.destroy();
    smtp.stop();
  }

  /** Waits for the count-th mail (GreenMail counts one for each recipient) and returns the one with the subject. */
  private MimeMessage mail(int count, String subject) throws Exception {
    MimeMessage[] mails = smtp.getReceivedMessages();
    for (int i = 0; i < 100 && mails.length < count; i++, mails = smtp.getReceivedMessages())
      Thread.sleep(100);
    // Checking the exact count catches a mail that should not have been sent, such as one below
    // the threshold.
    assertEquals(count, mails.length);
    for (MimeMessage mail : mails)
      if (mail.getSubject().equals(subject))
        return mail;
    throw new AssertionError("no mail " + subject);
  }

  private String savedMails() throws Exception {
    // The half-second wait gives the mailer process time to write its files. Every .txt file in
    // the folder is read, whatever its name.
    Thread.sleep(500);
    StringBuilder saved = new StringBuilder();
    for (File file : tmp.getRoot().listFiles((d, name) -> name.endsWith(".txt")))
      saved.append(Program.read(file));
    return saved.toString();
  }

  private static String to(MimeMessage mail) throws Exception {
    return Arrays.toString(mail.getRecipients(Message.RecipientType.TO));
  }

  @Test
  public void mailsAnAlertToItsRecipients() throws Exception {
    start("yes");
    // Severity 2 is below the Quake threshold of 3 and the ping is not mailed, so neither report
    // adds to the count.
    sender.report("Quake", 2, "too weak to mail", null);
    sender.report("ping", 5, "never mailed", null);
    // Three stray bytes sent to the receiver's port, read back from the ini, must be logged as an
    // invalid packet type (checked at the end) without stopping the mailer.
    try (DatagramSocket socket = new DatagramSocket()) {
      socket.send(new DatagramPacket(new byte[] {1, 2, 3}, 3, InetAddress.getLoopbackAddress(),
          Integer.parseInt(Program.read(new File(tmp.getRoot(), "AlertMailer.ini")).split("Port = ")[1].split("\n")[0])));
    }
    // The leading slash separates the arguments, so %1 is 5.1 and %2 is north. The direct
    // recipient and the seismo group count as two mails, making three in all. The subject comes
    // from the translation file.
    sender.report("Quake", 4, "Magnitude %1 at %2", "/5.1/north");
    MimeMessage quake = mail(3, "Quake seen by station1");
    assertEquals("[quake@localhost, seismo@localhost]", to(quake));
    assertTrue(GreenMailUtil.getBody(quake).contains("Magnitude 5.1 at north"));
    assertTrue(savedMails().contains("Magnitude 5.1 at north"));
    // Flood has no recipients of its own, so it goes to default. With no translation, its subject
    // is source:class - message.
    sender.report("Flood", 1, "Water", null);
    assertEquals("[ops@localhost]", to(mail(4, "station1:Flood - Water")));

    assertTrue(Program.read(log).contains("invalid packet type"));
  }

  @Test
  public void obeysItsConsole() throws Exception {
    // SaveToFile is off, so any saved mail must come from the console turning saving on.
    start("no");
    // FB and S+ are expected to give brief mails and turn saving on, as checked below. The pause
    // lets the process read them before the alert arrives.
    console.write("FB\nS+\n");
    console.flush();
    Thread.sleep(1500);
    sender.report("Flood", 1, "Brief water", null);
    String brief = GreenMailUtil.getBody(mail(2, "station1:Flood - Brief water"));
    assertFalse(brief.contains("Alert type:"));
    assertTrue(brief.contains("Brief water"));

    assertTrue(savedMails().contains("Brief water"));

    // FD and S- are expected to give debug mails, which show the format under its label, and to
    // turn saving off.
    console.write("FD\nS-\n");
    console.flush();
    Thread.sleep(1500);
    sender.report("Flood", 1, "Debug water", null);
    assertTrue(GreenMailUtil.getBody(mail(3, "station1:Flood - Debug water")).contains("Format:     Debug water"));

    // QUIT must end the process within 20 seconds, after it sends the shutdown mail. The earlier
    // log is then expected under the _001 name, holding the format and verbosity messages, while
    // the current log holds the rejected input.
    console.write("FN\nD\nM\nnonsense\nQUIT\n");
    console.flush();
    assertTrue(mailer.waitFor(20, TimeUnit.SECONDS));
    mail(4, "mailer:AlertSystemDown - Nmx Alert System is shutting down");
    assertFalse(savedMails().contains("Debug water"));
    String moved = Program.read(new File(log.getPath() + "_001"));
    assertTrue(moved.contains("Mail format is NORMAL"));
    assertTrue(moved.contains("Log verbosity set to DEBUG"));
    assertTrue(Program.read(log).contains("Invalid console input: nonsense"));
  }
}
