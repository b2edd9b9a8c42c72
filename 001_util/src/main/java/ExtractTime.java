import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Container class for holding a properly-formatted extract time.  If
 * a time is invalid, an exception is thrown.
 *
 */
public class ExtractTime
{
  private String timeString;


  /**
   * Constructs an ExtractTime from a date string.
   *
   * @param dateStr the string from which to construct the
   *  ExtractTime.
   */
  public ExtractTime(String dateStr)
    throws ExtractException {
    // Only checks for six dash-separated integers. "2000-01-31-12-00-00" passes, and field ranges
    // are not checked.
    StringTokenizer t = new StringTokenizer(dateStr, "-");
    if (t.countTokens() != 6) {
      throw new ExtractException("Time must be in YYYY-MM-DD-HH-MM-SS format.");
    }

    try {
      while(t.hasMoreTokens()) {
        // The parsed values are discarded, and the original string is kept as given.
        Integer.parseInt(t.nextToken());
      }
    } catch (NumberFormatException nfe) {
      throw new ExtractException("Time must be in YYYY-MM-DD-HH-MM-SS format.");
    } catch (NoSuchElementException nse) {}

    timeString = dateStr;
  }


  /**
   * Returns the time as a date string.
   *
   * @return the time as a date string.
   */
  public String getTimeString()
  {
    return timeString;
  }
}
