package ca.syberia.util;

/** This class provides a simple wildcard character filter: '*' matches
    any sequence of characters and '?' matches any single character.
*/

public class TextFilter
{
	private String filterString;
	private String description;


  /** Builds an instance from a wildcard filter.
	 * @param filter is a simple wildcard character filter.
   * @param name is a text description of the filter.
	 */
  public TextFilter(String filter, String name)
  {
    filterString = filter;
	description = name;
  }

  public TextFilter(String filter)
  {
    this(filter, filter);
  }

  public String getFilter() { return filterString; }
  public String getDescription() { return description; }

  public boolean accepts(String text)
  {
    return match(filterString, text);
  }

  public static boolean match(String filter, String text)
  {
    // A null filter or null text never matches.
    if ( filter == null || text == null )
	    return false;

    if ( filter.length() == 0 )
      return text.length() == 0;

    if ( filter.equals("*") )
      return true;

    // A leading '*' tries every suffix of text, including the empty one (ix reaches
    // text.length()). Each extra '*' multiplies the work.
    if ( filter.startsWith("*") )
    {
      String newFilter = filter.substring(1);
      for (int ix=0; ix<=text.length(); ix++)
      {
        if (match(newFilter, text.substring(ix)) )
          return true;
      }
      return false;
    }

    // A non-empty filter not starting with '*' needs at least one character of text.
    if ( text.length() < 1 )
      return false;

    // '?' matches any single character. Every other character must match exactly, case-sensitive,
    // and a literal '*' or '?' cannot be expressed.
    if (!filter.startsWith("?") && filter.charAt(0) != text.charAt(0))
      return false;

    return match(filter.substring(1), text.substring(1));
  }
}
