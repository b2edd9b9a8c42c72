package ca.syberia.util;

/**
 * TextFilter provides a way of filtering names against a filter string. It is
 * essentially a single string pattern that mimics and MS-DOS directory filter.
 * The following rules apply: - the filter string has a '*' wildcard to match
 * any sequence of chars - the filter string has a '?' wildcard to match any
 * single char - the text is otherwise treated literally
 */
public class TextFilter
{
	private static final String STAR = "*";
	private final String m_filterString;
	private final String m_description;

	public TextFilter(String filter, String name)
	{
		m_filterString = filter;
		m_description = name;
	}

	public TextFilter(String filter)
	{
		this(filter, filter);
	}

	public String getFilter()
	{
		return m_filterString;
	}

	public String getDescription()
	{
		return m_description;
	}

	/**
	 * determine if a string matches the filter
	 * 
	 * @param text
	 *            text to be tested
	 * @return true if the text string matches the filter
	 */
	public boolean accepts(String text)
	{
		return match(m_filterString, text);
	}

	/**
	 * match compares the filter and text.
	 * 
	 * @param filter
	 *            the filter
	 * @param text
	 *            the text to compare with the filter
	 * @return true if they match
	 */
	public static boolean match(String filter, String text)
	{
		// A null filter or null text never matches, not even "*".
		if (filter == null || text == null) return false;

		// zero string needs zero filter
		if (filter.length() == 0) return text.length() == 0;
		// a single star - anything matches
		if (filter.equals(STAR)) return true;
		// if the filter starts with a star
		if (filter.startsWith(STAR))
		{
			// try removing the star
			String newFilter = filter.substring(1);
			// and recursively anchor the filter at every position through the
			// text
			for (int ix = 0; ix <= text.length(); ix++)
			{
				// The position runs up to text.length() inclusive so the star can also match an
				// empty tail. For example, "*b" against "ab" tries "ab", "b" and "".
				if (match(newFilter, text.substring(ix))) return true;
			}
			// and all filtered out
			return false;
		}
		// zero length text does not match a non-zero filter
		if (text.length() < 1) return false;
		// if the filter starts with a ? character, or the first char matches
		// the first filter char, then match the remainder recursively
		// otherwise return false because the first chars did not match
		if (filter.startsWith("?") || filter.charAt(0) == text.charAt(0))
			return match(filter.substring(1), text.substring(1));
		else
			return false;
	}
}
