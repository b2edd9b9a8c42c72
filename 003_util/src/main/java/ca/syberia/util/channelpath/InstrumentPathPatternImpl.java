/*
 * Wraps a SimplePattern regex built from the upper-cased expression and tests instrument paths by
 * upper-casing their full name, so matching ignores case while getExpression and toString keep the
 * text as given.
 */
package ca.syberia.util.channelpath;

import ca.syberia.util.regex.SimplePattern;

import java.util.regex.Pattern;

public class InstrumentPathPatternImpl
    implements InstrumentPathPattern
{
    private final Pattern m_pattern;
    private final String m_expression;

    private InstrumentPathPatternImpl( String expression )
    {
        m_pattern = SimplePattern.compile( expression.toUpperCase() );
        m_expression = expression;
    }

    /**
     * The only way to build one, since the constructor is private.
     */
    public static InstrumentPathPattern create( String expression )
    {
        return new InstrumentPathPatternImpl( expression );
    }

    /**
     * @see ca.syberia.util.channelpath.InstrumentPathPattern#matchesInstrumentPath(ca.syberia.util.channelpath.InstrumentPath)
     */
    public boolean matchesInstrumentPath( InstrumentPath instrumentPath )
    {
        // matches() needs the whole full name to fit the pattern, not just a part of it.
        return m_pattern.matcher( instrumentPath.getFullName().toUpperCase() ).matches();
    }

    /**
     * @return the expression that was used to create the InstrumentPathPattern implementation.
     * @see InstrumentPathPattern#getExpression()
     */
    public String getExpression()
    {
        return m_expression;
    }

    public String toString()
    {
        return "InstrumentPath Expression: " + m_expression;
    }
}
