/*
 * Reads a line-based configuration source one meaningful line at a time, removing "//" comments
 * and surrounding whitespace and skipping blank lines. A one-line lookahead buffer lets the peek
 * and isNextLine methods look at the next line without using it up, and getLine hands back that
 * buffered line before reading on. Lines wrapped in square brackets are section headers. Other
 * lines are "label = value" parameters, which the read methods check against an expected label
 * before converting the value. Errors become IOExceptions carrying the current line count and the
 * file name.
 */
package ca.syberia.util;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.StringTokenizer;

/**
 * Helper class for reading configuration files.
 * Methods which read a specific parameter assume the file contains the label, an "=" sign,
 * and the value, in that order.
 *
 */
public class SimpleParser
{
    private static final String GOT = ", got ";
    private static final String EXPECTED = "Expected ";
    private static final String INTEGER_FORMAT_ERROR = "Integer format error";
    private final BufferedReader m_input;
    /**
     * Lookahead line filled by peekLine and given back by getLine; null means nothing is buffered.
     */
    private String m_nextLine = null;
    /**
     * Counts every physical line read, blank and comment-only lines included, so after a peek it
     * already counts the lookahead line.
     */
    private int m_lineCount = 0;
    private final String m_filename;

    /**
     * Constructor.
     * @param theFilename File to read.
     */
    public SimpleParser(String theFilename)
    throws FileNotFoundException
    {
        // The FileReader is opened here, so a missing file fails with FileNotFoundException before
        // the parser exists.
        this(theFilename, new FileReader(theFilename));
    }

    /**
     * Package access.
     * @param theFilename File name used in error messages.
     * @param reader Source to read.
     */
    SimpleParser(String theFilename, Reader reader)
    {
        m_filename = theFilename;
        m_input = new BufferedReader(reader);
    }

    public int getLineCount()
    { return m_lineCount; }

    BufferedReader getInput()
    { return m_input; }

    /**
    * @return Next non-empty line from the file, or null at EOF.
    */
    protected String readLine()
    throws IOException
    {
        clearNextLine(); // since we're not using m_nextLine, we must pass on it.
        String line;
        int comment;
        for (;;)
        {
            line = getNextLine();
            if (line == null)
            {
                return line;
            }
            // Everything from the first "//" onward is dropped, so "port = 80 // http" becomes
            // "port = 80", and a line holding only a comment trims to empty and is skipped.
            comment = line.indexOf("//");
            if (comment >= 0)
            {
                line = line.substring(0, comment);
            }
            line = line.trim();
            if (line.length() > 0)
            {
                return line;
            }
        }
    }

    void clearNextLine()
    {
        m_nextLine = null;
    }

    String getNextLine()
    throws IOException
    {
        String line = m_input.readLine();
        if (line == null)
        {
            return line;
        }
        // Counted only after the null check, so reaching EOF does not move the count.
        m_lineCount++;
        return line;
    }

    /**
    * @return stored line or next non-empty line from  the file, or null at EOF.
    */
    public String getLine()
    throws IOException
    {
        // A peeked line is handed back first and cleared, so the next call reads from the file
        // again.
        if (m_nextLine != null)
        {
            String line = m_nextLine;
            clearNextLine();
            return line;
        }
        return readLine();
    }

    /**
    * @return next stored line or next non-empty line from  the file, or null at EOF.
    */
    public String peekLine()
    {
        // At EOF readLine gives null, so the buffer stays empty and each later peek tries to read
        // again; a swallowed IOException also leaves null, which callers cannot tell apart from
        // EOF.
        if (m_nextLine == null)
        {
            try
            {
                m_nextLine = readLine();
            }
            catch (IOException iox)
            {
                // ignore this for now.
            }
        }
        return m_nextLine;
    }

    private static boolean isHeader(String line)
    {
        // Checked on an already trimmed line, so "[Network]" counts as a header but "[Network] x"
        // does not.
        return line.startsWith("[") && line.endsWith("]");
    }

    private static String getLabelOf(String line)
    {
        if (isHeader(line))
        {
            // Takes the text between the first "[" and the last "]", so "[ Network ]" gives
            // "Network".
            line = line.substring(1+line.indexOf('['), line.lastIndexOf(']'));
            return line.trim();
        }
        // The label is the text before the first "=", so "port = 80" gives "port"; a line with no
        // "=" is all label.
        int separator = line.indexOf('=');
        if (separator >= 0)
        {
            line = line.substring(0, separator);
        }
        return line.trim();
    }

    public boolean isNextLineHeader()
    {
        peekLine();
        return (m_nextLine != null)
            && isHeader(m_nextLine);
    }

    public boolean isNextLineHeader(String label)
    {
        // isNextLineHeader runs first, filling m_nextLine, and the short-circuit stops getLabelOf
        // from seeing null.
        return isNextLineHeader()
        && getLabelOf(m_nextLine).equals(label);
    }

    public boolean isNextLineParam()
    {
        peekLine();
        return (m_nextLine != null)
            && !isHeader(m_nextLine);
    }

    public boolean isNextLineParam(String label)
    {
        return isNextLineParam()
        && getLabelOf(m_nextLine).equals(label);
    }

    public String peekLabel()
    {
        peekLine();
        if (m_nextLine != null)
        {
            return getLabelOf(m_nextLine);
        }
        else return null;
    }

    public String getHeader()
    throws IOException
    {
        String line = getLine();
        if (line == null)
        {
            return line;
        }
        if (isHeader(line))
        {
            return getLabelOf(line);
        }
        // The consumed line is not put back, so after this exception it can no longer be read.
        throw iox("Expected section header, got "+line);
    }

    public String getHeader(String name)
    throws IOException
    {
        String header = getHeader();
        if (header == null)
        {
            throw iox("EOF reading section "+name);
        }
        if (!header.equals(name))
        {
            throw iox(EXPECTED+name+GOT+header);
        }
        return header;
    }

    public String readString(String prefix)
    throws IOException
    {
        String line = getLine();
        if (line == null)
        {
            throw iox("EOF reading "+prefix);
        }
        if (isHeader(line))
        {
            throw iox(EXPECTED+prefix+GOT+line);
        }
        // Splitting at the first "=" keeps any later "=" in the value, so "url = a=b" yields
        // "a=b".
        int separator = line.indexOf('=');
        if (separator < 0)
        {
            throw iox("Missing \"=\" sign");
        }
        // Lines are trimmed on reading, so this is reached only when the line starts with "=", as
        // in "= 5".
        if (separator < 1)
        {
            throw iox("Missing identifier");
        }
        String name = line.substring(0, separator);
        name = name.trim();
        // The label must match exactly, case included.
        if (!name.equals(prefix))
        {
            throw iox(EXPECTED+prefix+GOT+line);
        }
        String value = line.substring(separator+1, line.length());
        value = value.trim();
        // "port =" passes the earlier checks but fails here with an empty value.
        if (value.length() < 1)
        {
            throw iox("Missing value in "+line);
        }
        return value;
    }

    public int readInt(String prefix)
    throws IOException
    {
        String line = readString(prefix);
        try
        {
            // The value is already trimmed; "80.0" or "0x50" fails and is reported only as a
            // format error, without the cause.
            return Integer.parseInt(line);
        }
        catch (Exception e)
        {
            throw iox(INTEGER_FORMAT_ERROR);
        }
    }

    public double readDouble(String prefix)
    throws IOException
    {
        String line = readString(prefix);
        try
        {
            Double temp = Double.valueOf(line);
            return temp.doubleValue();
        }
        catch (Exception e)
        {
            throw iox("Floating point format error");
        }
    }

	public long readDateTime(String prefix)
	throws IOException
	{
		String line = readString(prefix);
		try
		{
			// Any failure, including a null result from parseDate, is caught and reported as a
			// date format error.
			long time = NmxDateFormat.parseDate(line).getTime();
			return time;
		}
		catch (Exception e)
		{
			throw iox("Date format error");
		}
	}

	public int[] readIntArray(String prefix)
	throws IOException
	{
	    String line = readString(prefix);
	    try
	    {
	        // StringTokenizer skips empty fields, so "1,,2" gives {1, 2} and "," gives an empty
	        // array; one bad element such as "1, x" fails the whole read.
	        StringTokenizer st = new StringTokenizer(line, ",");
	        int numVals = st.countTokens();
	        int[] values = new int[numVals];
	        for (int ix = 0; ix < numVals; ix++)
	        {
	            values[ix] = Integer.parseInt(st.nextToken().trim());
	        }
	        return values;
	    }
	    catch (Exception e)
	    {
	        throw iox(INTEGER_FORMAT_ERROR);
	    }
	}

    public IOException iox(String message)
    {
        return new IOException(message+" at line "+m_lineCount+" of "+m_filename);
    }

    public void close()
    {
        // Failures while closing are ignored.
        try { m_input.close(); } catch (Exception any) { }
    }
}
