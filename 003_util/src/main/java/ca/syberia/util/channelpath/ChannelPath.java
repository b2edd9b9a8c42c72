package ca.syberia.util.channelpath;

import ca.syberia.util.EqualsHelper;

import java.util.StringTokenizer;

/**
 * Immutable network.station[.location].channel identifier. Location is null when absent, and
 * channel and location hold canonical upper-case forms, so "bhz" and "BHZ" compare equal.
 */
public class ChannelPath implements Indexable
{
	private final StationPath m_stationPath;
	private final String m_channel;
	private final String m_location;

	public ChannelPath(String network, String station, String location, String channel)
	{
		m_stationPath = new StationPath(network, station);
		m_channel = ChannelPathValidator.getValidatedCanonicalChannel(channel);
		m_location = ChannelPathValidator.getValidatedCanonicalLocation(location);
	}

	public ChannelPath(String network, String station, String channel)
	{
		this(network, station, null, channel);
	}

	/**
	 * Accepts "NET.STA.CHA" or "NET.STA.LOC.CHA". StringTokenizer yields no empty tokens, so
	 * "NET.STA..BHZ" parses the same as "NET.STA.BHZ".
	 */
	public ChannelPath(String channelPath)
	{
		m_stationPath = new StationPath(channelPath, true);

		final StringTokenizer tokenizer = new StringTokenizer(channelPath, String.valueOf('.'));
		// With fewer than two tokens, nextToken throws NoSuchElementException.
		tokenizer.nextToken(); // skip network token
		tokenizer.nextToken(); // skip station token

		String locationToken = null;
		String channelString = null;

		if (tokenizer.hasMoreTokens())
		{
			locationToken = tokenizer.nextToken();

			// a single remaining token is the channel, there is no location
			if (tokenizer.countTokens() == 0)
			{
				channelString = locationToken;
				locationToken = null;
			}
		}

		// "--" and two spaces both become null here, so either spelling reads as no location.
		m_location = ChannelPathValidator.getValidatedCanonicalLocation(locationToken);

		if (tokenizer.hasMoreTokens())
		{
			channelString = tokenizer.nextToken();
		}

		// For a path with only network and station, channelString stays null and the validator
		// throws IllegalArgumentException.
		m_channel = ChannelPathValidator.getValidatedCanonicalChannel(channelString);
	}

	/**
	 * @return the full SCNL path.
	 */
	public String getPath()
	{
		final StringBuilder builder = new StringBuilder();
		builder.append(m_stationPath.getPath());

		if (hasLocationCode())
		{
			builder.append('.');
			builder.append(getLocation());
		}

		builder.append('.');
		builder.append(getChannel());
		return builder.toString();
	}

	/**
	 * @return true if station path, location code and channel code are equal.
	 */
	public boolean equals(Object o)
	{
		if (this == o) return true;
		if (!(o instanceof ChannelPath)) return false;
		final ChannelPath that = (ChannelPath)o;
		// Compares the same fields that hashCode combines, so equal paths hash equally.
		return that.canEqual(this) && EqualsHelper.equalsCheckingNull(m_stationPath, that.m_stationPath) && EqualsHelper.equalsCheckingNull(that.getLocation(), getLocation()) && EqualsHelper.equalsCheckingNull(that.getChannel(), getChannel());
	}

	private boolean canEqual(Object o)
	{
		return o instanceof ChannelPath;
	}

	/**
	 * @return the hash code based on station path, location and channel.
	 */
	public int hashCode()
	{
		int result = m_stationPath.hashCode();
		result = 31 * result + (getLocation()==null ? 0 : getLocation().hashCode());
		result = 31 * result + (getChannel()==null ? 0 : getChannel().hashCode());
		return result;
	}

	/**
	 * @return the full SCNL path.
	 */
	public String toString()
	{
		return getPath();
	}

	public boolean hasLocationCode()
	{
		return getLocation()!=null;
	}

	public String getNetwork()
	{
		return  m_stationPath.getNetwork();
	}

	public String getStation()
	{
		return  m_stationPath.getStation();
	}

	public String getLocation()
	{
		return m_location;
	}

	public String getChannel()
	{
		return m_channel;
	}

	public String getSeedLocation()
	{
		if (hasLocationCode())
		{
			return getLocation();
		}
		else
		{
			return ChannelPathValidator.DEFAULT_SEED_LOCATION;
		}
	}

	/**
	 * Always has four parts; an absent location is written as two spaces, e.g. "NET.STA.  .BHZ".
	 */
	public String getSeedPath()
	{
		return m_stationPath.getPath() + '.' + getSeedLocation() + '.' + getChannel();
	}

	public String getSeedFullName()
	{
		return getSeedPath();
	}

	public String getFullName()
	{
		return getPath();
	}
	/**
	* Checks if Network of this ChannelPath and the given network are same
	* @param network Input network to be compared
	* @return <code>true</code> if Networks are same, <code>false</code> otherwise.
	*/
	public boolean isSameNetwork(String network)
	{
		return m_stationPath.isSameNetwork(network);
	}

	/**
	 * Checks if Station of this ChannelPath and the given network and station are same.
	 * @param network Input Network to be compared
	 * @param station Input Station to be compared
	 * @return <code>true</code> if Stations are same, <code>false</code> otherwise.
	 */
	public boolean isSameStation(String network, String station)
	{
		return m_stationPath.isSameStation(network, station);
	}

	public String getIndexableName()
	{
		return getPath();
	}

	@Override
	public StationPath getStationPath()
	{
		return m_stationPath;
	}

	public ChannelPathPattern getSeedAsPattern()
	{
		return ChannelPathPatterns.createChannelPathPattern(getSeedPath());
	}

	/**
	 * Drops the location. The three-part expression is normalized to the blank SEED location, not
	 * to a wildcard.
	 */
	public ChannelPathPattern getAsPattern()
	{
		return ChannelPathPatterns.createChannelPathPattern(m_stationPath.getNetwork() + '.' + m_stationPath.getStation() + '.' + getChannel());
	}
}
