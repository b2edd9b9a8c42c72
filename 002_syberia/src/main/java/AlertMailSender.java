/*
 * Turns alerts into email. The constructor copies options from AlertMailSenderConfig and builds
 * props from the JVM system properties, an optional translation file and the SMTP host. Those
 * props later supply the per-class subject and text formats and the mail session. processAlert
 * hands every alert to SystemMonitor, drops pings, and checks recipients and the severity
 * threshold through the config. It then builds a MIME message from createMessageText, createBody
 * and createSubject, sends it, and can save a copy to disk; a send failure is logged and re-raised
 * as a MailErr alert unless the failing alert is itself MailErr.
 */
import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertMessage;
import ca.syberia.alert.BufferedAlertHandler;
import ca.syberia.util.Log;
import ca.syberia.util.NmxDateFormat;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class AlertMailSender extends BufferedAlertHandler
{
      /**
       * Cap on the generated subject length; a subject taken from a translation-file format is not
       * cut to it.
       */
      static public final int MAX_SUBJECT_LEN = 60;
      private Properties props;
      private SystemMonitor systemMonitor;
      private AlertMailSenderConfig config;
      private boolean saveToFile = false;
      /**
       * One of the MailFormat codes; setFormat keeps it within MIN..MAX so it can index
       * MailFormat.format.
       */
      private int mailFormat = MailFormat.NORMAL;

      public AlertMailSender(
         AlertMailSenderConfig mailConfig, 
         SystemMonitor sysmon)
      {
         super("AlertMailSender", 100);
         this.systemMonitor = sysmon;
         this.config = mailConfig;
         setSourceId(config.getSourceId());
         setSaveToFile(config.isSaveToFile());
         setFormat(config.getFormat());
         // Runs last, after config is set, since initProperties reads the translation file name
         // and SMTP host from it.
         initProperties();
      }

      protected void initProperties()
      {
         // System.getProperties returns the live JVM property set, not a copy, so entries loaded
         // here and the SMTP host set below become system properties too.
         props = System.getProperties();
         String propFile = config.getTranslationFile();
         try
         {
            // The value "none", in any case, skips the file; a missing or unreadable file is
            // logged and the existing properties are kept.
            if (!propFile.equalsIgnoreCase("none"))
               props.load(new FileInputStream(propFile));
            Log.report(this, 1, 2, "Loaded mail properties from " + propFile);
         }
         catch (FileNotFoundException fnf) 
         { 
            Log.report(this, 2, 3, propFile + " file not found.  ");
            Log.report(this, 3, 3, "Using default mail properties.");
         }
         catch (IOException ioe) 
         { 
            Log.report(this, 4, 3, "reading " + propFile + ": " + ioe);
            Log.report(this, 5, 3, "Using default mail properties.");
         }
         // Set after loading so the configured host wins over any mail.smtp.host entry in the
         // translation file.
         props.put("mail.smtp.host", config.getSmtpHost());
      }

      public void setSaveToFile(boolean choice)
      {
         saveToFile = choice;
         Log.report(this, 6, 2, 
            "Save-to-file option " +  (saveToFile?"ENABLED":"DISABLED"));
      }

      public void setFormat(int newFormat)
      {
         // Out-of-range codes leave the current format unchanged; for example setFormat(5) keeps
         // NORMAL and still logs "Mail format is NORMAL".
         if ((newFormat >= MailFormat.MIN) && (newFormat <= MailFormat.MAX))
            mailFormat = newFormat;
         Log.report(this, 7, 2, 
            "Mail format is " + MailFormat.format[mailFormat]);
      }

      public InternetAddress[] getRecipients(String classId)
         throws MessagingException
      {
         // Builds one comma-separated string and parses it in one call; for example a@x and b@y
         // become "a@x,b@y" and then two addresses. A malformed entry makes parse throw, which
         // processAlert catches as a MessagingException.
         List list = config.getRecipientList(classId);
         // An empty list yields a zero-length array, which processAlert reports as no recipients.
         if (list.isEmpty())
            return new InternetAddress[] {};
            
         StringBuffer sb = new StringBuffer();
         Iterator iter = list.iterator();
         while (iter.hasNext())
         {
            sb.append(iter.next().toString());
            if (iter.hasNext())
               sb.append(',');
         }
         String recipString = sb.toString();
         return InternetAddress.parse(recipString);
      }

      protected String createMessageText(AlertMessage alert)
      {
         // A "<classId>.text" entry from the translation file overrides the alert's own format;
         // the key uses the class id exactly as given.
         String format = props.getProperty(alert.getClassId() + ".text");
         if (format == null)
            format = alert.getFormat();
         return alert.getMessage(format);
      }

      protected String createSubject(AlertMessage alert, String msgText)
      {
         String subject;
         String format = props.getProperty(alert.getClassId() + ".subject");
         // A "<classId>.subject" format is used as rendered, without the MAX_SUBJECT_LEN cap.
         if (format != null)
            subject = alert.getMessage(format);
         else
         {
            subject = alert.getSourceId() + ":" +
               alert.getClassId() + " - " + 
               msgText;
            // For example "mailer:DISK - " followed by a long message is cut to its first 60
            // characters.
            if (subject.length() > MAX_SUBJECT_LEN)
               subject = subject.substring(0, MAX_SUBJECT_LEN);
         }
         
         // Subject lines can't have returns ...
         int firstRet = subject.indexOf('\r');
         // Cutting at the first CR, then at the first LF, keeps only the first line: "mailer:DISK
         // - Disk full\r\nmore" becomes "mailer:DISK - Disk full".
         if (firstRet >= 0)
            subject = subject.substring(0, firstRet);
         firstRet = subject.indexOf('\n');
         if (firstRet >= 0)
            subject = subject.substring(0, firstRet);
            
         return subject;
      }


      // Used by processAlert only
      protected String createBody(AlertMessage alert, String msgText)
      {
         StringBuffer sb = new StringBuffer();
         // NORMAL and DEBUG prefix a header block and a blank line; BRIEF sends the message text
         // alone. Every line ends in CRLF.
         if ((mailFormat == MailFormat.NORMAL) ||
            (mailFormat == MailFormat.DEBUG))
         {
            sb.append("Alert type: ").append(alert.getClassId()).append("\r\n");
            sb.append("Source:     ").append(alert.getSourceId()).append("\r\n");
            sb.append("Time:       ").append(alert.getTimeString()).append("\r\n");
            sb.append("Priority:   ").append(alert.getSeverity()).append("\r\n");
            if (mailFormat == MailFormat.DEBUG)
            {
               sb.append("Format:     ").append(alert.getFormat()).append("\r\n");
               sb.append("Arguments:  ").append(alert.getArgString()).append("\r\n");
            }
            sb.append("\r\n");
         }
         sb.append(msgText).append("\r\n");
         return sb.toString();
      }

      private void logToFile(MimeMessage message)
      {
         // The file is named from the current time, down to the second, in the working directory,
         // so two messages saved in the same second share a name and the later one replaces the
         // earlier.
         NmxDateFormat fmt = new NmxDateFormat("yyMMdd_HHmmss");
         String fileName = fmt.format(new Date()) + ".txt";
         try 
         {
            FileOutputStream fos = new FileOutputStream(fileName);
            message.writeTo(fos);
            fos.close();
         } 
         catch(Exception e)
         {
            // Write errors are only logged; the mail has already been sent by then, so saving does
            // not affect delivery.
            Log.report(this, 8, 2, "Error writing mail to file: " + e.getMessage());
         }
      }

      // Overrides BufferedAlertHandler delegate
      protected void tick()
      {
         // Periodic work is delegated wholly to the SystemMonitor.
         systemMonitor.test();
      }

      public void stop()
      {
         // The monitor is stopped before the base handler.
         systemMonitor.stop();
         super.stop();
      }         

      // Overrides BufferedAlertHandler delegate
      // This is where we do all the work.
      protected void processAlert(AlertMessage alert)
      {
         try
         {
            // The monitor sees every alert, pings included, before the ping check returns early.
            systemMonitor.processAlert(alert);
            String classId = alert.getClassId();

            if (alert.isPing())
               return;
               
            InternetAddress[] recipients = getRecipients(classId);
            // Recipients are checked before severity, so a class with no recipients logs that
            // reason even when its severity is also too low. A severity below the class threshold
            // is dropped: with threshold 3, severity 2 is logged as too low while 3 is sent.
            if (recipients.length <= 0)
               Log.report(this, 9, 1, 
                  "No recipients for message type " + classId);
            else
            if (alert.getSeverity() < config.getThreshold(classId))
               Log.report(this, 9, 1, 
                  "Severity too low for message type " + classId);
            else
            {
               // getDefaultInstance returns one shared session, built from the props passed on its
               // first call.
               Session session = Session.getDefaultInstance(props, null);
               MimeMessage msg = new MimeMessage(session);
               msg.setRecipients(Message.RecipientType.TO, recipients);

               String bccDest = config.getBccDestination();
               // A BCC value of "none", in any case, adds no BCC recipients.
               if (!bccDest.equalsIgnoreCase("none"))
               {
                  InternetAddress[] bccRecip = InternetAddress.parse(bccDest);
                  msg.setRecipients(Message.RecipientType.BCC, bccRecip);
               }

               msg.setFrom(new InternetAddress(config.getSender()));
               String replyTo = config.getReplyTo();
               // parse accepts a comma-separated list, so several reply-to addresses can be
               // configured.
               InternetAddress[] replyAddress = InternetAddress.parse(replyTo);
               msg.setReplyTo(replyAddress);

               // The rendered text feeds both the body and, when no subject format exists, the
               // subject.
               String msgText = createMessageText(alert);
               String body = createBody(alert, msgText);
               msg.setText(body);
               String subject = createSubject(alert, msgText);
               msg.setSubject(subject);
               msg.setSentDate(new Date());
               Transport.send(msg);
               // Only mail that Transport.send accepted is saved, since a failure throws past this
               // line.
               if (saveToFile)
                  logToFile(msg);
               Log.report(this, 10, 1, 
                  "Sent " + classId + 
                  " message to " + recipients.length + " recipients");
            }
         }
         catch(MessagingException mex)
         {
            String classId = alert.getClassId();
            Log.report(this, 11, 3, "Error sending mail " + classId);
            Log.report(this, 11, 3, mex.toString());
            // The class id and the error text go to the %1 and %2 placeholders, packed into one
            // slash-separated argument string.
            if (!classId.equals("MailErr"))
               Alert.report(
                  "MailErr", 1,
                  "Failure to forward alert type: %1\n" + 
                  "Error message: %2",
                  "/" + classId + "/" + mex.toString());
         }
      }
}
