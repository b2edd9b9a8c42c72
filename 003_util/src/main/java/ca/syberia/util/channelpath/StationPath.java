package ca.syberia.util.channelpath;

import ca.syberia.util.EqualsHelper;

import java.util.StringTokenizer;

/**
 * <p>Immutable Provides a canonical representation of the station path, ensures the upper case,
 * valid character restrictions.</p>
 *
 * <p>A station path is a combination of a network, and a station.</p>
 */
public class StationPath
{
    private final String m_network;
    private final String m_station;


    /**
     * <p>Use this constructor when you know you have a valid network and station</p>
     * @param network The station's network. It is validated.
     * @param station The station's name. It is validated.
     */
    public StationPath( String network, String station )
    {
        m_station = ChannelPathValidator.getValidatedCanonicalStation( station );
        m_network = ChannelPathValidator.getValidatedCanonicalNetwork( network );
    }

    /**
     * <p>Use this constructor when you have a string represenation.</p>
     * @param stationPath The network and station as a dot delimated string</p>
     * @see #StationPath(String, boolean)
     * @see #getPath()
     */
    public StationPath( String stationPath )
    {
        // Strict form: fewer than two tokens throws IllegalArgumentException.
        this( stationPath, true );
    }

    /**
     * <p>Use this constructor to handle the case when you really don't know if the
     * network or station are defined.</p>
     *
     * <p>When enforceTokenCount is true, this behaves like the constructor which just takes a String. The string
     * representation must have a network and a station.<p>
     *
     * <p>When enforceTokenCount is false, no exceptions are thrown based on the token count of the string.
     * If the string can't be tokenized into two parts, then network and station are set to "--".</p>
     *
     * @param stationPath    Proposed station path.
     * @param enforceTokenCount If true and the String is not tokenized into at least two parts with a dot ("."), an
     *                          exception is thrown.
     * @see #getPath()
     * @see #StationPath(String)
     */
    StationPath( String stationPath, boolean enforceTokenCount )
    {
        // StringTokenizer skips empty tokens, so "IU..ANMO" gives IU and ANMO while ".ANMO" gives
        // a single token; tokens after the second are ignored, so "IU.ANMO.BHZ" also yields IU and
        // ANMO.
        StringTokenizer tokenizer = new StringTokenizer( stationPath, String.valueOf('.') );
        if ( tokenizer.countTokens() < 2 )
        {
            if ( enforceTokenCount )
            {
                throw new IllegalArgumentException( "String argument must have at least two non-zero length strings " +
                                "separated by a \".\"" );
            }
            else
            {
                // The "--" placeholders are assigned without validation.
                m_network = "--";
                m_station = "--";
            }
        }
        else
        {
            m_network = ChannelPathValidator.getValidatedCanonicalNetwork( tokenizer.nextToken() );
            m_station = ChannelPathValidator.getValidatedCanonicalStation( tokenizer.nextToken() );
        }
    }

    /** @return name of the station. */
    public String getStation()
    {
        return m_station;
    }

    /**
     * @return Network name, which may contain special characters how wildcards, or "??" if no network is set.
     */
    public String getNetwork()
    {
        // Returns "??" only when m_network is null; hasNetwork tells the two cases apart.
        return m_network == null ? "??" : m_network;
    }

    /**
     * Convenience method for validating the network and station in one method call.
     * @param network Name of the network. It is validated.
     * @param station Name of the station. It is validated.
     * @return true when the argument matches this station's network and station names.
     * Args may be blank.  Whitespace is stripped. Case is ignored.
     */
    public boolean isSameStation( String network, String station )
    {
        // The station is compared after canonicalize, while the network follows the lenient rule
        // of isSameNetwork.
        return isSameNetwork( network ) && m_station.equals( ChannelPathValidator.canonicalize( station ) );
    }

    /**
     * @return <code>true</code> when the supplied network matches this network.
     * White spaces and case is ignored.  Wildcards are not expanded.
     */
    public boolean isSameNetwork(String network)
    {
        String canonicalizeNetworkPart = ChannelPathValidator.canonicalizeNetworkCode( network );
        // A null on either side after canonicalizing counts as a match.
        if ( m_network != null && canonicalizeNetworkPart != null )
        {
            return EqualsHelper.equalsCheckingNullStrings( m_network, canonicalizeNetworkPart );
        }
        else
        {
	        return true;
        }
    }

    /**
     * @see Object#equals(Object)
     */
    public boolean equals( Object obj )
    {
        if ( obj == null )
        {
            return false;
        }

        if ( this == obj )
        {
            return true;
        }

        if ( !(obj instanceof StationPath) )
        {
            return false;
        }

        StationPath that = (StationPath) obj;
        // canEqual lets a subclass that overrides it refuse equality with a plain StationPath,
        // keeping equals symmetric. The network is compared through getNetwork, so a null network
        // compares as "??".
        return that.canEqual( this ) &&
                that.getNetwork().equals( getNetwork() ) &&
                EqualsHelper.equalsCheckingNull( that.getStation(), getStation() );
    }

    public boolean canEqual( Object obj )
    {
        return obj instanceof StationPath;
    }

    /**
     * @see Object#hashCode()
     */
    public int hashCode()
    {
        int result = 17;
        // Uses getNetwork as equals does, so a null network hashes as "??" and the two stay
        // consistent.
        result = 31 * result + (getNetwork() == null ? 0 : getNetwork().hashCode());
        result = 31 * result + (getStation() == null ? 0 : getStation().hashCode());
        return result;
    }
    /** @return string in the format, network.station. */
    public String getPath()
    {
        return getNetwork() + '.' + getStation();
    }

    public boolean hasNetwork()
    {
        return m_network != null;
    }

    /**
     * Notice that network wildcards work.
     *
     * @return A representation using the convention used by the seed libraries, network.station.
     */
    public String getSeedFullName()
    {
        return getPath();
    }

    /**
     * Notice that network wildcards work.
     *
     * @return A representation using the convention used by the seed libraries, network.station.
     */
    public String getFullName()
    {
        return getPath();
    }

    private String getNetworkAsPattern()
    {
        // A missing network becomes "*", which matches any network.
        return hasNetwork() ? getNetwork() : "*";
    }

    public ChannelPathPattern getAsPattern()
    {
        // Network IU and station ANMO give "IU.ANMO.*.*", which accepts any value in the last two
        // parts.
        return ChannelPathPatterns.createChannelPathPattern(
                getNetworkAsPattern() + '.' + getStation() + ".*.*" );
    }

    public String toString()
    {
        return getPath();
    }
}
