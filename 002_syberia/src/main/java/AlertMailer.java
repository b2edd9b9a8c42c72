/*
 * Runs the alert mailer as a process. The constructor logs to a file while reading the ini file,
 * then switches to the configured application log. It wires the subsystems: a SystemMonitor inside
 * an AlertMailSender, and an AlertReceiver that hands alerts to that sender. start launches both
 * and enters a loop that, once a second, reopens the log on a date change, handles console
 * commands and hits the watchdog only while both threads report they are running. The process
 * exits with status -1 on a setup failure and 0 when the loop ends.
 */
import ca.syberia.acq.Watchdog;
import ca.syberia.alert.Alert;
import ca.syberia.alert.AlertReceiver;
import ca.syberia.util.AppLog;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.FileLog;
import ca.syberia.util.Log;
import ca.syberia.util.Stoppable;
import ca.syberia.util.StringQueue;

import java.io.IOException;

//===========================================================================
// AlertMailer 
//===========================================================================
public class AlertMailer implements Stoppable
{
   private final String VERSION = "1.4.2";
   private final String COPYRIGHT = "copyright (C) Example Instruments, Inc. 2001-2006";

   private Watchdog m_watchdog;
   private AlertMailerConfig m_config;
   private AppLog m_appLog;
   private StringQueue m_console;
   private AlertReceiver m_receiver;
   private AlertMailSender m_mailer;
   
   //=========================================================================
   public AlertMailer(String iniFile)
   {
      try
      {
         // A plain file log is installed first so messages from loading the configuration are
         // recorded before the application log exists; failing to open it only prints a trace.
         Log.installLog(new FileLog("AlertMailer.log"));
      }
      catch(IOException e)
      {
         e.printStackTrace();
      }
      // loadCFG exits the process on failure, so m_config is set past this point.
      loadCFG(iniFile);
      try
      {
         m_appLog = new AppLog(m_config.getLogConfig());
         Log.installLog(m_appLog);
         writeBanner();
         
         createAllSubsystems();
      
      }
      catch(Exception exc)
      {
         Log.report(this, 1, 2, "Fatal exception " + exc);
         exc.printStackTrace();
         System.exit(-1);
      }
   }

   //=========================================================================
   private void createAllSubsystems() throws IOException
   {
      m_watchdog = Watchdog.getWatchdog();
      if (m_watchdog.isOpen())
         Log.report(this, 13, 2, "Using software watchdog.");
      else
         Log.report(this, 12, 3, "Software watchdog not found.");

      // Registers this object, as a Stoppable, with the watchdog's shutdown monitor.
      m_watchdog.startShutdownMonitor(this);
      m_console = ConsoleMonitor.getInputQueue();
      SystemMonitor sysmon = new SystemMonitor(m_config.getSystemMonitorConfig());
      m_mailer = new AlertMailSender(m_config.getMailSenderConfig(), sysmon);
      m_receiver = new AlertReceiver(m_config.getReceiverConfig(), m_mailer);

      // Installs the mailer with Alert, the class AlertMailSender reports its MailErr failures
      // through.
      Alert.install(m_mailer);
   }

   //=========================================================================
   public void start()
   {
      // The sender starts before the receiver that feeds it, and stop reverses that order; the
      // one-second pause comes before run's first health check.
      m_mailer.start();
      m_receiver.start();
      sleep(1000);
      run();
   }

   //=========================================================================
   public void stop()
   {
      m_receiver.stop();
      m_mailer.stop();
   }
   
   //=========================================================================
   protected void sleep(int millis)
   {
      // An interrupt just ends the sleep early.
      try { Thread.sleep(millis); } catch(InterruptedException e) { }
   }

   //=========================================================================
   private boolean handleConsole()
   {
      try
      {
         // Drains every queued line on each pass; a null from get is skipped.
         while (m_console.size() > 0)
         {
            String input = m_console.get(200);
            if (input == null)
               continue;

            String ucinput = input.toUpperCase();
            if (ucinput.equals("QUIT") || ucinput.equals("Q"))
            {
               Log.report(this, 5, 2, "User exit.");
               return false;
            }
            else if (ucinput.equals("D"))
               m_appLog.setVerbosity(Log.DEBUG);
            else if (ucinput.equals("V"))
               m_appLog.setVerbosity(Log.VERBOSE);
            else if (ucinput.equals("I"))
               m_appLog.setVerbosity(Log.INFO);
            else if (ucinput.equals("M"))
               m_appLog.move();
            else if (ucinput.equals("S+"))
               m_mailer.setSaveToFile(true);
            else if (ucinput.equals("S-"))
               m_mailer.setSaveToFile(false);
            else if (ucinput.equals("FN"))
               m_mailer.setFormat(MailFormat.NORMAL);
            else if (ucinput.equals("FB"))
               m_mailer.setFormat(MailFormat.BRIEF);
            else if (ucinput.equals("FD"))
               m_mailer.setFormat(MailFormat.DEBUG);
            else
               Log.report(this, 9, 3, "Invalid console input: " + input);
         }
         return true;
      }
      catch(IOException ioe)
      {
         // A failed log move is logged and the loop carries on; any lines still queued wait for
         // the next pass.
         Log.report(this, 8, 4, "Error moving log file: " 
            + ioe.getMessage());
      }
      catch (InterruptedException ie)
      {
      }
      return true;
   }

   //=========================================================================   
   private boolean isAllRunningOK()
   {
      // Both checks run before either result is used, so each failing thread gets its own log
      // line.
      boolean isMailerOK = m_mailer.isRunningOk();
      boolean isReceiverOK = m_receiver.isRunningOk();
      if (!isMailerOK)
      {
         Log.report(this, 9, 4, "AlertMailSender is not Running Ok");
      }
      if (!isReceiverOK)
      {
         Log.report(this, 8, 4, "AlertReceiver is not Running Ok");
      }
      if(isMailerOK && isReceiverOK) 
      {
         return true;
      }
      else
         return false;
   }
   
   //=========================================================================
   private void run()
   {
      boolean stayAlive = true;
      while (stayAlive)
      {
         m_appLog.reopenOnNewDate();
         stayAlive = handleConsole();
         
         // The watchdog is hit only while both threads are healthy; otherwise the loop ends,
         // stopping both and exiting with status 0.
         if(isAllRunningOK())
            m_watchdog.hitWatchdog();
         else
         {
            Log.report(this, 4, 5, "Thread died ... quitting ...");
            stayAlive = false;
         }
         sleep(1000);
      }
      stop();
      Log.report(this, 3, 2, "AlertMailer stopped.");
      System.exit(0);
   }
   
   //=========================================================================
   public static void main(String[] args)
   {
      String iniFile = "AlertMailer.ini";
      // The first argument, if given, replaces the default ini file name.
      if (args.length > 0)
      {
         iniFile = args[0];
      }
      AlertMailer instance = new AlertMailer(iniFile);
      instance.start();
   }

   //=========================================================================
   private void loadCFG(String iniFile)
   {
      try 
      {
         Log.report(this, 1, 2, "Loading confguration from: " + iniFile);
         m_config = new AlertMailerConfig(iniFile);
      } 
      catch (Exception e) 
      {
         Log.report(this, 1, 5, "AlertMailer configuration error: " + e);
         System.exit(-1);
      }
   }

   //=========================================================================
   private void writeBanner()
   {
      Log.report(this, 0, 2, "*********************************************");
      Log.report(this, 0, 2, "* AlertMailer ");
      Log.report(this, 0, 2, "*   version " + VERSION);
      Log.report(this, 0, 2, "* " + COPYRIGHT);
      Log.report(this, 0, 2, "---------------------------------------------");
   }

}
