import ca.syberia.acq.Watchdog;
import ca.syberia.util.ConsoleMonitor;
import ca.syberia.util.Log;
import ca.syberia.util.PrintLog;
import ca.syberia.util.Stoppable;
import ca.syberia.util.StringQueue;

import java.io.IOException;
import java.util.Properties;

/**
 * Java-based extract server that handles data extraction requests
 * from clients.
 */
public class ExtractServer
  implements Stoppable {
  public static String PROGRAM_VERSION = "1.3";

  private ExtractServerConfig config;
  private ExtractLog log;
  private Watchdog wdg;
  private StringQueue console;
  private ServerThread server;


  /**
   * Main class for ExtractServer
   *
   * @param iniFile name of the ini file.
   */
  public ExtractServer(String iniFile)
    throws IOException {
    config = new ExtractServerConfig(iniFile);
    init();
  }


  /**
   * Watches for console input and reacts to it.
   */
  private boolean handleConsole()
  {
    // Drains queued console lines. It returns false only for QUIT or EXIT, which ends the main
    // loop. A failed log move is logged, and the loop goes on.
    try {
      while (console.size() > 0) {
        // limit reads so we don't stall
        String rawCmd = console.get(200);
        if (rawCmd == null || rawCmd.length() == 0)
          break;

        // Commands match in any case, so "quit" and "d" work.
        String command = rawCmd.toUpperCase();

        if (command.equals("QUIT") || command.equals("EXIT")) {
          Log.report(this, 5, 2, "User exit.");
          return false;

        } else if (command.equals("D")) {
          log.setVerbosity(Log.DEBUG);

        } else if (command.equals("V")) {
          log.setVerbosity(Log.VERBOSE);

        } else if (command.equals("I")) {
          log.setVerbosity(Log.INFO);

        } else if (command.equals("M")) {
          log.move();

        } else {
          Log.report(this, 9, 3, "Invalid console input: " +
            command);

        }        
      }

    } catch(IOException ioe) {
      Log.report(this, 8, 4,
	"Error moving log file: " + ioe.getMessage());
    } catch (InterruptedException interrupted) {}

    return true;
  }

 
  /**
   * Initialize the ExtractServer.
   *
   * <pre>
   * 1) Creates a log file.
   * 2) Install a SoftWatchdog.
   * 3) Gets the console input queue.
   * 4) Creates the ServerThread.
   * </pre>
   */
  private void init()
    throws IOException
  {
    // Create a log file in current directory.
    Properties props = System.getProperties();
    String workingDir = new String(props.getProperty("user.dir"));
    // The log starts at INFO, so the banner is always written. The configured verbosity is applied
    // right after.
    log = new ExtractLog(workingDir, "Extract", Log.INFO);
    Log.installLog(log);

    writeBanner();
    log.setVerbosity(config.getVerbosity());

    // Startup watchdog.
    wdg = Watchdog.getWatchdog();
    if (wdg.isOpen()) {
      Log.report(this, 1, 2, "Using software watchdog.");
    } else {
      Log.report(this, 2, 3, "Software watchdog not found.");
    }
    // The watchdog gets this object as the Stoppable to call on shutdown.
    wdg.startShutdownMonitor(this);

    // Startup console I/O.
    console = ConsoleMonitor.getInputQueue();

    // Create ServerThread
    RequestHandler requestHandler =
      new RequestHandler(config.getRingBuffDirs(),
           config.getProcessTimeout());

    // The thread is only created here; start() starts it.
    server = new ServerThread(config.getPort(),
            config.isCallback(),
            requestHandler);
  }


  /**
   * Returns whether the server is running properly.
   *
   * @return true (this method is a stub)
   */
  public boolean isRunningOk()
  {
    return true;
  }


  /**
   * Main method.  Simply instantiates ExtractServer
   *
   * @param args args[0] is the ini file to read from.
   */
  public static void main(String args[])
  {
    try {
      // A console log goes in first, so errors while reading the ini file are reported before the
      // file log exists.
      Log.installLog(new PrintLog());
      
      String iniFile = "ExtractServer.ini";

      if (args.length > 0) {
        iniFile = args[0];
      }
      ExtractServer extractServer = new ExtractServer(iniFile);
      extractServer.start();

    } catch (Exception e) {
      // A startup failure is only logged, and main then returns.
      Log.report("Startup", 1, 5,
		 "Error starting application " + e);
    }
  }


  /**
   * Main loop for watching for success or failure.
   */
  private void run()
  {
    // Once a second this rolls the log over on a new date, handles console input and hits the
    // watchdog. The server thread is stopped when the loop ends.
    Log.report(this, 4, 2, "Entering the main loop...");
    boolean running = true;

    while (running) {
      log.reopenOnNewDate();

      running = handleConsole();

      // isRunningOk always returns true, so the watchdog is hit on every pass.
      if (isRunningOk()) {
        // communicate with watchdog
        wdg.hitWatchdog();
      } else {
        Log.report(this, 6, 5,
       "Thread died... quitting.");
        running = false;
      }

      try {
        Thread.sleep(1000);

      } catch (InterruptedException die) {}
    }
    stop();
  }


  /**
   * Start all threads.
   */
  public void start()
  {
    // As a daemon, the server thread does not keep the JVM alive after the main loop returns.
    server.setDaemon(true);
    server.start();
    run();
  }


  /**
   * Stop server thread.
   */
  public void stop()
  {
    server.stop();
  }


  /**
   * Writes out the copyright banner.
   */  
  public void writeBanner()
  {
    Log.report(this, 0, 2, "*********************************************");
    Log.report(this, 0, 2, "* ExtractServer Data Extraction Service");
    Log.report(this, 0, 2, "*   version " + PROGRAM_VERSION);
    Log.report(this, 0, 2, "* copyright (C) Sample Seismic Corp. 1998-2000");
    Log.report(this, 0, 2, "---------------------------------------------");
  }
}
