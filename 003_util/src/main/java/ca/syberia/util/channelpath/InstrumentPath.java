/*
 * Identifies one instrument by a station path plus an instrument code, with equality, hash and
 * string forms derived from those two parts. Both constructors set the station path and code
 * first, then compute the hash, the dotted text and the full code once, so later calls just return
 * stored values. The full code leaves out any part held as "--", and it is what getFullName,
 * getIndexableName and pattern matching compare against.
 */
package ca.syberia.util.channelpath;

import java.util.StringTokenizer;

/**
 * Uniquely identifies an instrument which can have zero, one or many channels.
 */
public class InstrumentPath
    implements Indexable
{
    private final StationPath m_stationPath;
    private final String m_instrumentCode;
    private final int m_hashCode;
    private final String m_toString;
    private final String m_fullCode;

    public InstrumentPath( String network, String station, String instrument )
    {
        // A null network or station becomes "--" before StationPath validates it, and
        // computeFullCode later leaves such parts out.
        m_stationPath = new StationPath( network == null ? "--" : network, station == null ? "--" : station );
        m_instrumentCode = ChannelPathValidator.validateInstrumentCode( instrument );
        m_hashCode = computeHashCode();
        m_toString = computeToString();
        m_fullCode = computeFullCode();
    }

    /**
     * Parses network.station.instrument; for "IU.ANMO.00" the station path gets IU and ANMO and
     * the instrument is "00", while a single-token text such as "ABC" gets a "--" network and
     * station and uses the whole text as the instrument.
     */
    public InstrumentPath( String networkStationAlias )
    {
        m_stationPath = new StationPath( networkStationAlias, false );
        // An empty text or one made only of dots has no tokens, so the nextToken call below throws
        // NoSuchElementException.
        StringTokenizer tokenizer = new StringTokenizer( networkStationAlias, String.valueOf('.') );
        // skip the network and station parts
        tokenizer.nextToken();
        if ( tokenizer.hasMoreTokens() )
        {
            tokenizer.nextToken();
            // With exactly two tokens no third remains, so null is handed to the validator.
            m_instrumentCode = ChannelPathValidator.validateInstrumentCode( tokenizer.hasMoreTokens() ? tokenizer.nextToken() : null );
        }
        else
        {
            // if only a single token, then use everything as the instrument
            m_instrumentCode = ChannelPathValidator.validateInstrumentCode( networkStationAlias );
        }
        // Computed only after both fields are set, since each compute method reads them.
        m_hashCode = computeHashCode();
        m_toString = computeToString();
        m_fullCode = computeFullCode();
    }

    public String getNetwork()
    {
        return m_stationPath.getNetwork();
    }

    public String getStation()
    {
        return m_stationPath.getStation();
    }

    public String getInstrumentAlias()
    {
        return m_instrumentCode;
    }

    public boolean equals( Object obj )
    {
        if ( this == obj )
        {
            return true;
        }

        if ( !(obj instanceof InstrumentPath) )
        {
            return false;
        }

        InstrumentPath that = (InstrumentPath) obj;
        // The hash is built from the same two parts, so equal paths share the same cached hash.
        return m_stationPath.equals( that.m_stationPath ) && m_instrumentCode.equals( that.m_instrumentCode );
    }

    private int computeHashCode()
    {
        int result = 17;
        result = 31 * result + m_stationPath.hashCode();
        result = 31 * result + m_instrumentCode.hashCode();
        return result;
    }

    public int hashCode()
    {
        return m_hashCode;
    }

    private String computeToString()
    {
        return m_stationPath.getPath() + '.' + m_instrumentCode;
    }

    public String toString()
    {
        return m_toString;
    }

    private String computeFullCode()
    {
        // For network "--", station "--" and instrument "ABC" this gives "ABC", whereas toString
        // gives "--.--.ABC".
        return (m_stationPath.getNetwork().equals( "--" )
            ? ""
            : m_stationPath.getNetwork() + '.') + (m_stationPath.getStation().equals( "--" )
                ? ""
                : m_stationPath.getStation() + '.') + m_instrumentCode;
    }

    /**
     * @return a unique representation of this instrument path.
     */
    public String getFullCode()
    {
        return m_fullCode;
    }

    /**
     * @return the full human readable representation. This could include, network, station, instrument, etc
     */
    public String getFullName()
    {
        return m_fullCode;
    }

    // cover methods for Indexable
    public String getIndexableName()
    {
        return getFullCode();
    }

    public StationPath getStationPath()
    {
        return m_stationPath;
    }
}
