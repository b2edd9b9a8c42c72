/**
 * Checked exception for extract failures, such as a badly formed time or a failed clean-up.
 */
public class ExtractException extends Exception {
  public ExtractException() {
    super();
  }

  /**
   * @param str the string containing the exception.
   */
  public ExtractException(String str) {
    super(str);
  }
}
