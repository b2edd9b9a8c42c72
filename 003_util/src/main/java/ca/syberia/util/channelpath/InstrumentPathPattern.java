package ca.syberia.util.channelpath;

/**
 * Filtering interface for instrument paths, also called snis.
 */
public interface InstrumentPathPattern
{
    /**
     * Returns true when the given path passes this filter.
     */
    boolean matchesInstrumentPath( InstrumentPath instrumentPath );

    /**
     * @return the expression that was used to create the InstrumentPathPattern implementation.
     */
    String getExpression();
}
