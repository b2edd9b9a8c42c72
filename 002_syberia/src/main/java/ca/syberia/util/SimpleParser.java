/*
 * Reads an .ini-style file section by section, dropping // comments and blank lines, with one line
 * of lookahead. peekLine fills the nextLine buffer. The isNextLine checks and peekLabel inspect
 * that buffer, and getLine consumes it. Callers can therefore test what comes next before
 * committing with getHeader or a typed read method. Each read method checks the line's form and
 * label and throws an IOException built by IOX, naming the line count and file.
 */
package ca.syberia.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;

/** A SimpleParser reads .ini-format files with [section] headers, Parm = value
	records, and // comments. Bad lines are treated as errors,
	and returned by IOXs with an appropriate message.
*/

public class SimpleParser
{
  BufferedReader input;
  /**
   * One-line lookahead buffer filled by peekLine; null means nothing is buffered or the end of
   * file was reached.
   */
  String nextLine = null;
  int lineCount = 0;
  String filename;

  public SimpleParser(String theFilename) throws FileNotFoundException
  {
    filename = theFilename;
    input = new BufferedReader(new FileReader(filename));
  }

  public int getLineCount() { return lineCount; }

  protected String readLine() throws IOException
  {
    nextLine = null;
    while (true)
    {
      String line = input.readLine();
      if (line == null)
        return line;

      // Counts every physical line, blank and comment lines included, so IOX messages point at the
      // real file line.
      ++lineCount;

      // Everything from the first "//" on is dropped, even inside a value, so "a = x//y" reads as
      // "a = x".
      int comment = line.indexOf("//");
      if (comment >= 0)
        line = line.substring(0, comment);

      line = line.trim();

      if (line.length() > 0)
        return line;
    }
  }

  public String getLine() throws IOException
  {
    // A peeked line is handed out first, so peeking never skips a line.
    if (nextLine != null)
    {
      String line = nextLine;
      nextLine = null;
      return line;
    }
    return readLine();
  }


  public String peekLine()
  {
    if (nextLine == null)
    {
      // A read error is swallowed here and leaves nextLine null, which callers see the same as end
      // of file.
      try { nextLine = readLine(); }
      catch (IOException e)
      {
      }
    }
    return nextLine;
  }

  private static boolean isHeader(String line)
  {
    if (line.startsWith("[") && line.endsWith("]"))
      return true;
    else
      return false;
  }

  private static String getLabelOf(String line)
  {
    if (isHeader(line))
    {
      line = line.substring(line.indexOf('[') + 1, line.lastIndexOf(']'));
      return line.trim();
    }
    else
    {
      // For a parameter the label is the text before the first '=', or the whole line if there is
      // none.
      int separator = line.indexOf("=");
      if (separator >= 0)
        line = line.substring(0, separator);
      return line.trim();
    }

  }


  /** isNextLineHeader returns true only if the next line is
    a section header (false past the end of the file).
  */
  public boolean isNextLineHeader()
  {
    peekLine();
    if (nextLine != null && isHeader(nextLine))
      return true;
    else
      return false;
  }

  public boolean isNextLineHeader(String label)
  {
    // Relies on isNextLineHeader having filled nextLine; the short-circuit keeps getLabelOf from
    // seeing a null line.
    return isNextLineHeader() && getLabelOf(nextLine).equals(label);
  }

  /** isNextLineParam returns true only if the next line is
    a parm value (false past the end of the file).
  */
  public boolean isNextLineParam()
  {
    peekLine();
    if (nextLine != null && !isHeader(nextLine))
      return true;
    else
      return false;
  }

  public boolean isNextLineParam(String label)
  {
    return isNextLineParam() && getLabelOf(nextLine).equals(label);
  }

  /** peekLabel peeks at the label on the line, if any
    Return null if we're past the end of the file.
   */
  public String peekLabel()
  {
    peekLine();
    if (nextLine != null)
      return getLabelOf(nextLine);
    else
      return null;
  }


  public String getHeader() throws IOException
  {
    String line = getLine();
    // End of file comes back as null here rather than an exception; getHeader(String) turns it
    // into an error.
    if (line == null)
      return line;

    if (isHeader(line))
      return getLabelOf(line);
    else
      throw IOX("Expected section header, got "+line);
  }

  public String getHeader(String name) throws IOException
  {
    String header = getHeader();
    if (header == null)
      throw IOX("EOF reading section "+name);
    if (!header.equals(name))
      throw IOX("Expected "+name+", got "+header);
    return header;
  }

  public String readString(String prefix) throws IOException
  {
    String line = getLine();
    if (line == null)
      throw IOX("EOF reading "+prefix);
    if (isHeader(line))
      throw IOX("Expected "+prefix+", got "+line);

    int separator = line.indexOf("=");
    if (separator < 0)
      throw IOX("Missing \"=\" sign");
    // A line starting with '=', such as "=5", has its separator at index 0 and so no name.
    if (separator < 1)
      throw IOX("Missing identifier");


    String name = line.substring(0, separator);
    name = name.trim();
    if (!name.equals(prefix))
      throw IOX("Expected "+prefix+", got "+line);
    // Only the first '=' splits, so "a = b = c" yields the value "b = c".
    String value = line.substring(separator+1, line.length());
    value = value.trim();
    if (value.length() < 1)
      throw IOX("Missing value in "+line);
    return value;
  }

  public int readInt(String prefix) throws IOException
  {
    String line = readString(prefix);
    try { return Integer.parseInt(line); }
    catch (Exception e)
    {
      throw IOX("Integer format error");
    }
  }

  public double readDouble(String prefix) throws IOException
  {
    String line = readString(prefix);
    try
    {
      Double temp = new Double(line);
      return temp.doubleValue();
    }
    catch (Exception e)
    {
      throw IOX("Floating point format error");
    }
  }


  public long readDateTime(String prefix) throws IOException
  {
    String line = readString(prefix);

    try
    {
      long time=NmxDateFormat.parseDate(line).getTime();
      return time;
    } 
    catch (Exception e) 
    {
      throw IOX("Date format error");
    }
  }


  public int[] readIntArray(String prefix) throws IOException
  {
    String line = readString(prefix);

    try
    {
      // StringTokenizer skips empty fields, so "1,,2" gives {1, 2}; tokens are trimmed so "1, 2"
      // parses, and any parse error becomes an IOException.
      StringTokenizer st = new StringTokenizer(line, ",");
      int numVals = st.countTokens();
      int[] values = new int[numVals];
      for (int ix=0; ix<numVals; ++ix)
        values[ix] = Integer.parseInt(st.nextToken().trim());

      return values;
    }
    catch (Exception e)
    {
      throw IOX("Integer format error");
    }
  }


  public IOException IOX(String message)
  {
    return new IOException(message+" at line "+lineCount+" of "+filename);
  }

  public void close()
  {
    try { input.close(); }
    catch (Exception e)
    {
    }
  }
}
