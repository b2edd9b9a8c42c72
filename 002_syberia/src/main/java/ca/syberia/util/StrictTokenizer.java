package ca.syberia.util;

import java.util.NoSuchElementException;

/** The StrictTokenizer class is a simplified StringTokenizer.
 * It recognizes null fields (in files such as A,B,,,E).
 */

public class StrictTokenizer
{
  /**
   * offset runs from 0 to length+1. A value past length means every token has been read.
   */
  private String text;
  private String separators;
  private int offset;


  /** The only constructor, sets up text parsing.
  * @param textToParse is the string to parse.
  * @param delimiters is a string of single-char delimiters.
  */
  public StrictTokenizer( String textToParse, String delimiters )
  {
    text = textToParse;
    separators = delimiters;
    // Null delimiters default to a comma.
    if (separators==null) separators = ",";
    offset = 0;
  }


 /**
  * @param achar is a result from 'String.charAt()'.
  * @return true if achar contains any of the separators.
  */
  private boolean isSeparator(int achar)
  {
    if (separators.indexOf(achar) >= 0)
      return true;
    else
      return false;
  }


  /**
   * As in 'StringTokenizer'. Returns 0 only once all tokens have been read;
   * an empty text still counts as one (empty) token.
   * @return the number of tokens.
   */
  public int countTokens()
  {
    int length = text.length();
    if ( offset > length )
      return 0;

    // n separators after offset give n+1 tokens. "A,B,,,E" counts 5 and "A," counts 2.
    int count = 1;
    for ( int ix=offset; ix < length; ix++ )
    {
      char chr = text.charAt(ix);
      if ( isSeparator(chr) )
        count++;
    }
    return count;
  }


  /**
   * Note that this method does return true just past a null token at the
   * end of the String. Otherwise, the last field couldn't be checked for
   * nullness. The offset is always right, because it is bumped to after
   * the previous separator by nextToken.
   * @return true if there are unread tokens.
   */
  public boolean hasMoreTokens()
  {
    if ( offset <= text.length() )
      return true;
    return false;
  }

  /**
   * @return the offset of the next separator character, or the End Of String.
   */
  private int nextSeparator()
  {
    final int length = text.length();

    for ( int ix=offset; ix < length; ix++ )
    {
      char chr = text.charAt(ix);
      if ( isSeparator(chr) )
        return ix;
    }
    return length;
  }

    /**
    *
    * @return the next token as a string.
    * @throws NoSuchElementException( "StrictTokenizer" ); if hasMoreTokens would have returned false.
    */
  public String nextToken()
  {
    int length = text.length();
    if ( offset > length )
      throw new NoSuchElementException("StrictTokenizer");

    // Offset equal to length means the text is empty or ended with a separator. One final empty
    // token is returned, and offset moves past the end.
    if ( offset == length )
    {
      offset++;
      return "";
    }

    int next = nextSeparator();
    String token = text.substring(offset, next);
    // Steps over the separator. For the last token next equals length, so offset becomes length+1.
    // "A,B" yields "A", then "B", then offset 4 ends iteration.
    offset = next + 1;
    return token;
  }

}
