package ca.syberia.util.channelpath;

/**
 * Opens up the filter so everything passes.
 */
public class WildcardMatcher
    implements ChannelPathPattern, InstrumentPathPattern
{
    public static ChannelPathPattern createChannelPathPattern()
    {
        // Each call returns a new instance, but the class holds no state, so any two instances
        // behave the same.
        return new WildcardMatcher();
    }

    public static InstrumentPathPattern createInstrumentPathPattern()
    {
        return new WildcardMatcher();
    }

    /**
     * @param channelPath ChannelPath to check for a match.  Note the station name could be null if it wasn't published
     *                    in the original string.  Also, the network could be null.
     * @return always true.
     */
    public boolean matchesChannelPath( ChannelPath channelPath )
    {
        return true;
    }

    /**
     * @return the expression that was used to create the ChannelPathPattern implementation.
     * @see ChannelPathPattern#getExpression()
     */
    public String getExpression()
    {
        // Same as the "*" expression that InstrumentPathPatternMatcher treats as match-all.
        return "*";
    }

    public boolean matchesInstrumentPath( InstrumentPath instrumentPath )
    {
        return true;
    }
}
