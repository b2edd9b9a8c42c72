/*
 * Reads the whole ini file through one SimpleParser in a fixed order: the Log section, then the
 * receiver, system monitor and mail sender settings. Each load consumes its own sections from the
 * same parser, so the file must list them in that order. The getters hand out these parsed
 * objects.
 */
import ca.syberia.alert.AlertReceiverConfig;
import ca.syberia.alert.SimpleAlertReceiverConfig;
import ca.syberia.util.logging.AppLogConfig;
import ca.syberia.util.logging.LogConfig;
import ca.syberia.util.SimpleParser;

import java.io.IOException;

public class AlertMailerConfig
{
   private LogConfig logConfig;
   private SimpleAlertReceiverConfig receiverConfig;
   private SystemMonitorConfig systemMonitorConfig;
   private AlertMailSenderConfig mailSenderConfig;

   public AlertMailerConfig(String iniFile) throws IOException
   {
      SimpleParser parser = new SimpleParser(iniFile);
      parser.getHeader("Log");
      logConfig = new AppLogConfig(parser.readString("LogFilename"), parser.readString("LogDirectory"), parser.readString("Verbosity"));
      receiverConfig = new SimpleAlertReceiverConfig();
      receiverConfig.load(parser);
      systemMonitorConfig = new SystemMonitorConfig();
      systemMonitorConfig.load(parser);
      mailSenderConfig = new AlertMailSenderConfig();
      mailSenderConfig.load(parser);
   }

   public LogConfig getLogConfig()
   {
      return logConfig;
   }

   public AlertReceiverConfig getReceiverConfig()
   {
      return receiverConfig;
   }

   public SystemMonitorConfig getSystemMonitorConfig()
   {
      return systemMonitorConfig;
   }

   public AlertMailSenderConfig getMailSenderConfig()
   {
      return mailSenderConfig;
   }
}
