import ca.syberia.util.AppLog;

import java.io.IOException;

/**
 * Application log for the server. The directory, base name and verbosity go unchanged to AppLog.
 */
public class ExtractLog
    extends AppLog {

  /**
   * Constructor for ExtractLog class.
   *
   * @param dir the directory that will contain the log file.
   * @param base the base name of the log file.
   * @param verbosity the verbosity of the log.
   *
   * @exception IOException when creating the log file.
   */
  public ExtractLog(String dir, String base, int verbosity)
      throws IOException {
    super(dir, base, verbosity);
  }
}
