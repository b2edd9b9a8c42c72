import ca.syberia.util.Log;
import ca.syberia.util.SimpleParser;

import java.io.File;
import java.io.IOException;

/**
 * Reads the ini file in this order: header, Port, Verbosity, Timeout, Callback, Directories, a
 * second header, then one RingBuffDir per directory.
 */
public class ExtractServerConfig
{
  private int verbosity;
  private int processTimeout;
  private int port;
  private boolean callback;
  private String[] ringBuffDirs;


/**
 * Constructor for class ExtractServerConfig.
 */
  public ExtractServerConfig(String iniFile)
    throws IOException
  {
    SimpleParser parser = new SimpleParser(iniFile);

    // header
    parser.getHeader();

    port = parser.readInt("Port");

    String verbStr = parser.readString("Verbosity");
    // An unknown verbosity is logged, and INFO stays in effect.
    verbosity = Log.INFO;
    if (verbStr.equalsIgnoreCase("DEBUG")) {
      verbosity = Log.DEBUG;
    } else if (verbStr.equalsIgnoreCase("VERBOSE")) {
      verbosity = Log.VERBOSE;
    } else if (verbStr.equalsIgnoreCase("INFO")) {
      verbosity = Log.INFO;
    } else {
      Log.report(this, 5, 3, "" + verbStr +
                   " is not a valid verbosity level.");
    }

    // The file gives seconds: Timeout 30 becomes 30000 ms.
    processTimeout = 1000 * parser.readInt("Timeout");

    String callbackStr = parser.readString("Callback");    
    // An unknown callback value is logged, and false stays in effect.
    callback = false;
    if (callbackStr.equalsIgnoreCase("TRUE")) {
      callback = true;
    } else if(callbackStr.equalsIgnoreCase("FALSE")) {
      callback = false;
    } else {
      Log.report(this, 7, 3, "" + callbackStr +
		 " is not a valid callback value.");
    }


    int numRingBuffDirs = parser.readInt("Directories");

    // header
    parser.getHeader();

    // A negative Directories count makes this array allocation throw.
    ringBuffDirs = new String[numRingBuffDirs];
    for (int i = 0; i < numRingBuffDirs; i++) {
      ringBuffDirs[i] = parser.readString("RingBuffDir").trim();
      // A trailing separator is added so file names can be appended directly.
      if (!(ringBuffDirs[i].endsWith(File.separator))) {
        ringBuffDirs[i] = ringBuffDirs[i].concat(File.separator);
      }

      // If directory does not exist, then quit
      // right now.
      File ringBuffDir = new File(ringBuffDirs[i]);
      if (!ringBuffDir.exists()) {
        Log.report(this, 9, 5,
		   "Invalid directory: " + ringBuffDirs[i]);
        Log.report(this, 10, 5, "ini file error: unable to proceed.");
        // A missing directory ends the whole JVM at once with status 1.
        System.exit(1);
      }
    }

  }
  
  /**
   * Returns the port number read from the .ini file.
   *
   * @return the port number read from the .ini file.
   */
  public int getPort()
  {
    return port;
  }

  /**
   * Returns the process timeout in milliseconds
   *
   * @return the process timeout (in msec).
   */
  public int getProcessTimeout()
  {
    return processTimeout;
  }

  /**
   * Returns an array of all of the ring buffer directories.
   *
   * @return an array of all of the ring buffer directories.
   */
  public String[] getRingBuffDirs()
  {
    return ringBuffDirs;
  }

  /**
   * Returns the verbosity read from the .ini file.
   *
   * @return the verbosity read from the .ini file.
   */
  public int getVerbosity()
  {
    return verbosity;
  }

  public boolean isCallback()
  {
    return callback;
  }
}
