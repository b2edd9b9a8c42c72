package ca.syberia.util.regex;

import java.util.regex.Pattern;

/**
 * Compiles simple wildcard expressions: <code>*</code> matches any run of
 * characters, <code>?</code> any one character, and every other character
 * only itself.
 */
public final class SimplePattern
{
    private SimplePattern() {}

    public static Pattern compile(String expression)
    {
        StringBuffer regex = new StringBuffer();
        for (char c : expression.toCharArray())
        {
            if (c == '*')
                regex.append(".*");
            else if (c == '?')
                regex.append('.');
            else
                regex.append(Pattern.quote(String.valueOf(c)));
        }
        return Pattern.compile(regex.toString());
    }
}
