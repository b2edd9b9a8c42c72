/**
 * Works on flag and value pairs split by single spaces, as in "-d 5 -o out".
 */
class CommandLineEditor {
  /**
   * Get a parameter from the argument string.
   *
   * @param argStr - String to parse.
   * @param param - Parameter to search for.
   * @return String containing argument for param.
   */
  public static String getParam(String argStr, String param) {
    int startIndex = argStr.indexOf(param);
    if (startIndex < 0)
      return null;
    // Skips the flag and one space: in "-d 5 -o out", "-o" gives "out". Returns null when the flag
    // is absent.
    startIndex += param.length() + 1;

    int endIndex = argStr.indexOf(' ', startIndex);
    if (endIndex < 0)
      endIndex = argStr.length();

    return argStr.substring(startIndex, endIndex);
  }


  /**
   * Replaces the given parameter's argument with a new argument.
   *
   * @param argStr - String to parse.
   * @param param - Parameter to search for.
   * @param newParam - Parameter to place inside the argStr.
   *
   * @return String containing the new parameter.
   */
  public static String replaceParam(String argStr, String param,
      String newParam) {
    // Assume there's a space at the end of the original param.
    int startIndex = argStr.indexOf(param);

    // Return the original string if no match is found.
    if (startIndex < 0)
      return argStr;

    // Only the value changes: replacing the "-o" value in "-o a -d 5" with "b" gives "-o b -d 5".
    startIndex += param.length() + 1;

    int endIndex = argStr.indexOf(' ', startIndex);
    if (endIndex < 0)
      endIndex = argStr.length();

    String startStr = argStr.substring(0, startIndex);
    String endStr = argStr.substring(endIndex, argStr.length());
    return startStr.concat(newParam).concat(endStr);
  }
}
