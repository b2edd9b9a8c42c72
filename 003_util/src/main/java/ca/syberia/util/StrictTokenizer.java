/*
 * Splits text at any character in a delimiter set and keeps empty fields, using m_offset as a
 * cursor just past the last separator. An offset equal to the length still yields one last empty
 * token, and length + 1 means the tokens are used up. So "a,,b" gives "a", "", "b", "a," gives
 * "a", "", and "" gives a single "".
 */
package ca.syberia.util;

import java.util.NoSuchElementException;

/**
	* A simple tokenizer for delimited records, using "," when no delimiters are given.
	* Unlike StringTokenizer, tokens can be empty (e.g. ",,").
	*/
public class StrictTokenizer
{
	private final String m_text;
	private String       m_separators;
	private int          m_offset;

	public StrictTokenizer(String textToParse, String delimiters)
	{
		m_text = textToParse;
		m_separators = delimiters;
		if (m_separators == null)
		{
			m_separators = ",";
		}
		m_offset = 0;
	}

	private boolean isSeparator(int achar)
	{
		// Each character of m_separators is a separate delimiter, not one multi-character
		// delimiter.
		return m_separators.indexOf(achar) >= 0;
	}

	public int countTokens()
	{
		int length = m_text.length();
		if (m_offset > length) return 0;
		// Starts at 1 because n separators bound n + 1 tokens, so "a,," counts 3.
		int count = 1;
		for (int ix = m_offset; ix < length; ix++)
		{
			if (isSeparator(m_text.charAt(ix)))
			{
				count++;
			}
		}
		return count;
	}

	public boolean hasMoreTokens()
	{
		return m_offset <= m_text.length();
	}

	private int nextSeparator()
	{
		int length = m_text.length();
		for (int ix = m_offset; ix < length; ix++)
		{
			if (isSeparator(m_text.charAt(ix)))
			{
				return ix;
			}
		}
		return length;
	}

	public String nextToken()
	{
		int length = m_text.length();
		if (m_offset > length)
		{
			throw new NoSuchElementException("StrictTokenizer");
		}
		if (m_offset == length)
		{
			// Moving past the length marks the end, so hasMoreTokens turns false after this
			// trailing empty token.
			m_offset++;
			return "";
		}
		int next = nextSeparator();
		String token = m_text.substring(m_offset, next);
		m_offset = next+1;
		return token;
	}

}
