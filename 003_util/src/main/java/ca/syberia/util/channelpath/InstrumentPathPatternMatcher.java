/*
 * Splits filter expressions into positive and negative instrument path patterns and decides
 * whether an instrument path passes them. Each expression is trimmed, upper-cased and checked by
 * legalizeInstrumentPath, then stored in a set, so duplicates collapse. The pattern lists are
 * rebuilt from that whole set, and a leading "!" sends a pattern to the negative list. A path
 * passes when at least one pattern exists, it matches some positive pattern or there are none, and
 * it matches no negative pattern; the constructor logs and drops expressions that fail rather than
 * throwing.
 */
package ca.syberia.util.channelpath;

import ca.syberia.util.Log;
import ca.syberia.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * This helps with the implementation of sni based filtering schemes.
 */
public class InstrumentPathPatternMatcher
{
    /**
     * Legal expressions in canonical form; as a HashSet, its iteration order when patterns are
     * built is not fixed.
     */
    private final Set<String> m_expressions = new HashSet<>();
    /**
     * Still null while the constructor adds its expressions, which tells addExpression not to
     * rebuild patterns yet.
     */
    private final List<InstrumentPathPattern> m_positivePatterns;
    private final List<InstrumentPathPattern> m_negativePatterns;

    public InstrumentPathPatternMatcher( String expressions )
    {
        this(ChannelPathPatterns.split( expressions ));
    }

    public InstrumentPathPatternMatcher( Collection<String> expressions )
    {
        if ( expressions.isEmpty() )
        {
            // An empty collection still builds a matcher, but with no patterns it matches nothing.
            Log.warning( this, 1,
                            "There are no StationInstrumentId expressions to filter." +
                                            "  No StationInstrumentIds will match." );
        }

        for ( String expression : expressions )
        {
            try
            {
                addExpression( expression );
            }
            catch ( IllegalArgumentException e )
            {
                // Only IllegalArgumentException from legalizing is caught; this expression is
                // skipped and the others still load.
                Log.warning( this, 2, "The expression, " + expression +
                                " is not a legal SNI expression and will not be used for non-channel filtering." +
                                " Problem: " + e.getMessage() );
            }
        }

        m_negativePatterns = new ArrayList<>();
        m_positivePatterns = new ArrayList<>();
        // Patterns are built once here from the full expression set, after both lists exist.
        createInstrumentPathPatterns();

        if ( getNegativePatterns().size() == 0 && getPositivePatterns().size() == 0 )
        {
            Log.warning( this, 3, "No valid StationInstrumentId" + " expressions were found. " +
                             " No StationInstrumentIds will match." );
        }
    }

    private void createInstrumentPathPatterns()
    {
        for ( String expression : getExpressionSet() )
        {
            String positiveExpression = stripNegateSymbol( expression );
            InstrumentPathPattern pattern = null;
            try
            {
                // The expression without its "!" is compiled; a failure skips only this pattern,
                // and the expression stays in the set.
                pattern = ChannelPathPatterns.createInstrumentPathPattern( positiveExpression );
            }
            catch ( IllegalArgumentException e )
            {
                Log.warning( this, 1, "Failed to create StationInstrumentId pattern, error " + e.getMessage() );
                continue;
            }
            // The stored expression, not the stripped one, decides the list.
            if ( expression.startsWith( "!" ) )
            {
                getNegativePatterns().add( pattern );
            }
            else
            {
                getPositivePatterns().add( pattern );
            }
        }
    }

    private List<InstrumentPathPattern> getNegativePatterns()
    {
        return m_negativePatterns;
    }

    private List<InstrumentPathPattern> getPositivePatterns()
    {
        return m_positivePatterns;
    }

    private static String stripNegateSymbol( String parameter )
    {
        if ( parameter.startsWith( "!" ) )
        {
            return parameter.substring( 1 );
        }
        else
        {
            return parameter;
        }
    }

    public void addExpression( String expression )
    {
        String legalExpression = legalizeInstrumentPath( expression );
        if ( !StringHelper.isEmpty( legalExpression ) )
        {
            // The expression is added to the set even before patterns exist; an expression already
            // present changes nothing in the set but still triggers a full rebuild.
            getExpressionSet().add( legalExpression );
            // a matcher already made matches the added expression as well
            if ( m_positivePatterns != null )
            {
                // Both lists are cleared and rebuilt from the whole set, so each call makes one
                // pass over every stored expression.
                getNegativePatterns().clear();
                getPositivePatterns().clear();
                createInstrumentPathPatterns();
            }
        }
    }

    private static String legalizeInstrumentPath( String instrumentPathExpression )
    {
        // Trimming and upper-casing come first, so " * " and "*" are the same expression and
        // matchesAll sees it.
        String expression = instrumentPathExpression.trim().toUpperCase();

        // A lone "*" skips the three-part check below.
        if ( expression.equals( "*" ) )
        {
            return expression;
        }
        else
        {
            if ( expression.length() == 0 )
            {
                throw new IllegalArgumentException( "Empty string is not a valid argument" );
            }
            else if ( expression.indexOf( "!" ) > 0 )
            {
                throw new IllegalArgumentException( "Negation must start with the !" );
            }
            else if ( expression.equals( "!*" ) )
            {
                throw new IllegalArgumentException( "The filter !* would never pass." );
            }
            else
            {
                return legalizeInstrumentPathParameters( expression );
            }
        }
    }

    private static String legalizeInstrumentPathParameters( String expression )
    {
        String[] parameters = StringHelper.split( expression, '.' );
        // Exactly three dot-separated parts are needed, so "IU.ANMO" is rejected; a leading "!"
        // stays inside the first part.
        if ( parameters.length != 3 )
        {
            throw new IllegalArgumentException( "StationInstrumentId expression must have 3 " +
                    "dot delimited parameters." );
        }
        // A blank third part is dropped: parts IU, ANMO and an empty string give "IU.ANMO".
        if ( parameters[2].equalsIgnoreCase( "  " ) || parameters[2].length() == 0 )
        {
            StringBuffer sb = new StringBuffer();
            sb.append( parameters[0] );
            sb.append( '.' );
            sb.append( parameters[1] );
            return sb.toString();
        }
        return expression;
    }

    /**
     * A sii (station instrument identifier) positively matches this set of filter parameters if it does not match any
     * of the negative sii filter expressions and does match at least one of the positive expressions.  If no
     * positive are specified, then everything passes.
     *
     * @param sii The station instrument identifier tested.
     * @return True if it positively matched.
     */
    public boolean matchesStationInstrumentId( InstrumentPath sii )
    {
        // Example: with only "!IU.ANMO.*" loaded, the positive list is empty, so that check passes
        // and the result rests on the negative pattern alone; with no patterns at all every path
        // fails.
        return hasAtLeastOnePattern() &&
                matchesPositives( sii ) &&
                matchesNegatives( sii );
    }

    private boolean hasAtLeastOnePattern()
    {
        return getPositivePatterns().size() > 0 || getNegativePatterns().size() > 0;
    }

    private boolean matchesNegatives( InstrumentPath stationInstrumentId )
    {
        // Returns false at the first negative pattern that matches and true when none do, so an
        // empty list gives true.
        for ( InstrumentPathPattern pattern : getNegativePatterns() )
        {
            if ( pattern.matchesInstrumentPath( stationInstrumentId ) )
            {
                return false;
            }
        }
        return true;
    }

    private boolean matchesPositives( InstrumentPath stationInstrumentId )
    {
        // With no positive patterns, every path passes this check.
        if ( getPositivePatterns().size() == 0 )
        {
            return true;
        }
        for ( InstrumentPathPattern pattern : getPositivePatterns() )
        {
            if ( pattern.matchesInstrumentPath( stationInstrumentId ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Keeps the input's iteration order; an empty collection gives an empty list.
     */
    public List<InstrumentPath> matchesStationInstrumentIds( Collection<InstrumentPath> siis )
    {
        List<InstrumentPath> matching = new ArrayList<>();
        for ( InstrumentPath sii : siis )
        {
            if ( matchesStationInstrumentId( sii ) )
            {
                matching.add( sii );
            }
        }
        return matching;
    }

    public boolean matchesAll()
    {
        // Looks only for the literal "*" among stored expressions, so it returns true even when
        // negative patterns also exclude some paths.
        for ( String expression : m_expressions )
        {
            if ( expression.equals( "*" ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live set, so changes made through it skip legalizing and do not rebuild the
     * patterns.
     */
    Set<String> getExpressionSet()
    {
        return m_expressions;
    }

    int getPatternCount()
    {
        // Counts compiled patterns, which can be fewer than stored expressions when pattern
        // creation failed.
        return getPositivePatterns().size() + getNegativePatterns().size();
    }
}
