/*
 * Turns a comma list or collection of SCNL pattern strings into a filter for channel paths. Each
 * entry is trimmed, upper-cased and checked, then its legalized text is kept in m_patterns, and a
 * compiled pattern goes into the positive or negative list depending on a leading "!". A path is
 * accepted when it matches at least one positive pattern, or there are no positives, and matches
 * no negative pattern. The legalized texts also drive matchesAll and toString.
 */
package ca.syberia.util.channelpath;

import ca.syberia.util.StringHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class ChannelPathPatternMatcher
{
	private static final String REGEX_DOT = "\\.";

	public static final String REGEX_NETWORKCODE_PATTERN  = "[!]*[*\\w ]{1,2}?"; // with support for the negate character
	public static final String REGEX_STATIONCODE_PATTERN  = "[*\\w ]{1,5}?";
	public static final String REGEX_LOCATIONCODE_PATTERN = "[*\\w ]{0,2}?";
	public static final String REGEX_CHANNELCODE_PATTERN  = "[*\\w ]{1,3}?";
	public static final String REGEX_LOCATION_CHANNEL_PATTERN = "(([*\\w ]{1,2}?\\."+REGEX_CHANNELCODE_PATTERN+")|("+REGEX_CHANNELCODE_PATTERN+"))";
	/**
	 * Accepts either a lone "*" or network.station followed by location.channel or just channel;
	 * the network part allows leading "!" characters, so negated patterns pass the check
	 * unchanged.
	 */
	public static final String REGEX_CHANNEL_PATH_PATTERN = "[*]|(" +REGEX_NETWORKCODE_PATTERN + "\\." + REGEX_STATIONCODE_PATTERN + "\\." + REGEX_LOCATION_CHANNEL_PATTERN+")";

	/**
	 * Matches to the compiled regular expression
	 */
	private static final Pattern CHANNEL_PATH_PATTERN = Pattern.compile(REGEX_CHANNEL_PATH_PATTERN);

	/**
	 * Compared against legalized text, so "*.*.*" is not treated as match-all here even though it
	 * is a legal pattern.
	 */
	private static final String[] MATCHES_ALL_PATTERNS =  new String[]{"*", "*.*.*.*"};

	/** All legalized pattern strings, including negative patterns */
	private final Set<String> m_patterns = new HashSet<String>();

	/**
	 * Negative patterns are stored with the "!" already stripped; being in this list is what makes
	 * them exclude.
	 */
	private final List<ChannelPathPattern> m_positivePatterns = new ArrayList<>();
	private final List<ChannelPathPattern> m_negativePatterns = new ArrayList<>();

	/**
	 * Constructor that accepts a multiple pattern expression as a comma delimited list
	 * @param patterns comma delimited list of ChannelPathPatterns
	 */
	public ChannelPathPatternMatcher(String patterns)
	{
		// ChannelPathPatterns.split returns a set of trimmed entries, so repeated entries in the
		// string collapse to one before any is added.
		this(ChannelPathPatterns.split(patterns));
	}

	/**
	 * Constructor that accepts a collection of pattern strings.
	 * @param patterns a collection ChannelPathPatterns
	 */
	public ChannelPathPatternMatcher(Collection<String> patterns)
	{
		// An empty collection is rejected before any parsing.
		if (patterns.isEmpty())
		{
			throw new IllegalArgumentException("There are no SCNL patterns.");
		}

		for (String pattern : patterns)
		{
			addPattern(pattern);
		}

		// Guards against every entry being skipped by addPattern because its legalized text was
		// empty.
		if (getNegativePatterns().size() == 0 && getPositivePatterns().size() == 0)
		{
			throw new IllegalArgumentException("No valid SCNL patterns were found.");
		}
	}

	private void addChannelPathPattern(String patternText)
	{
		// The compiled pattern always matches positively; the original text's prefix alone decides
		// which list it joins.
		String positivePatternText = stripNegateSymbol(patternText);
		ChannelPathPattern pattern  = ChannelPathPatterns.createChannelPathPattern(positivePatternText);

		if (patternText.startsWith(ChannelPathPatterns.NEGATE_STRING))
		{
			getNegativePatterns().add(pattern);
		}
		else
		{
			getPositivePatterns().add(pattern);
		}
	}

	private List<ChannelPathPattern> getNegativePatterns()
	{
		return m_negativePatterns;
	}

	private List<ChannelPathPattern> getPositivePatterns()
	{
		return m_positivePatterns;
	}

	/**
	 * Only the first character is removed, and only when it is the negate string.
	 */
	private static String stripNegateSymbol(String parameter)
	{
		if (parameter.startsWith(ChannelPathPatterns.NEGATE_STRING))
		{
			return parameter.substring(1);
		}
		else
		{
			return parameter;
		}
	}

	/**
	 * Legalization runs first and may throw IllegalArgumentException, in which case neither the
	 * text set nor either list is changed.
	 */
	public void addPattern(String pattern)
	{
		final String legalPattern = legalizeChannelPath(pattern);
		if (!StringHelper.isEmpty(legalPattern))
		{
			getPatterns().add(legalPattern);
			addChannelPathPattern(legalPattern);
		}
	}

	private static String legalizeChannelPath(String patternText)
	{
		// A bare "*" is returned before any other check, so it never reaches the parameter split.
		String pattern = patternText.trim().toUpperCase();
		if (pattern.equals(ChannelPathValidator.STRING_STAR))
		{
			return pattern;
		}

		if (pattern.length() == 0)
		{
			throw new IllegalArgumentException("Empty string is not a valid pattern");
		}

		// A "!" anywhere but the first position is rejected, e.g. "XX.!ABC.*.HHZ" throws.
		if (pattern.indexOf("!") > 0)
		{
			throw new IllegalArgumentException("The pattern " + pattern + " must start with the !.");
		}

		// "!*" would exclude every path, so it is refused rather than yielding a matcher that
		// never matches.
		if (pattern.equals(ChannelPathPatterns.NEGATE_ALL))
		{
			throw new IllegalArgumentException("The pattern !* never matches anything.");
		}

		return legalizeChannelPathParameters(pattern);
	}

	/**
	 * Three-part patterns are returned as is without the regex check; four-part patterns with the
	 * default location are shortened to three parts, and other four-part patterns must match
	 * CHANNEL_PATH_PATTERN.
	 */
	static String legalizeChannelPathParameters(String pattern)
	{
		final String[] parameters = StringHelper.split(pattern, ChannelPathValidator.SEPARATOR);
		if (parameters.length != ChannelPathPatterns.NO_LOCATION_PARAMETER_COUNT && parameters.length != ChannelPathPatterns.HAS_LOCATION_PARAMETER_COUNT)
		{
			throw new IllegalArgumentException("SCNL pattern must have " + ChannelPathPatterns.NO_LOCATION_PARAMETER_COUNT + " or " + ChannelPathPatterns.HAS_LOCATION_PARAMETER_COUNT + " dot delimited parameters.");
		}

		if (parameters.length ==ChannelPathPatterns.NO_LOCATION_PARAMETER_COUNT )
		{
			return pattern;
		}

		// Example: "XX.ABC.  .HHZ" has the two-space default location, so it is rebuilt below as
		// "XX.ABC.HHZ".
		if (parameters[ChannelPathPatterns.LOCATION_INDEX].equalsIgnoreCase(ChannelPathValidator.DEFAULT_SEED_LOCATION))
		{
			StringBuffer sb = new StringBuffer();
			sb.append(parameters[ChannelPathPatterns.NETWORK_INDEX]);
			sb.append('.');
			sb.append(parameters[ChannelPathPatterns.STATION_INDEX]);
			sb.append('.');
			sb.append(parameters[parameters.length -1]);
			return sb.toString();
		}
		else
		{
			if (!CHANNEL_PATH_PATTERN.matcher(pattern).matches())
			{
				throw new IllegalArgumentException("Unrecognized error in SCNL pattern: " + pattern);
			}

			return pattern;
		}
	}

	/**
	 * Matches the list of channel paths to the ChannelPathPatterns, and returns the matches in a Collection(not sorted).
	 * @param channelPaths a list of SNCLs to find matches from
	 * @return the channel paths that match
	 */
	public Collection<ChannelPath> matchingChannelPaths(Collection<ChannelPath> channelPaths)
	{
		// Keeps the input order and any duplicates present in the input.
		Collection<ChannelPath> matching = new ArrayList<>();
		for (ChannelPath channelPath : channelPaths)
		{
			if (matchesChannelPath(channelPath))
			{
				matching.add(channelPath);
			}
		}

		return matching;
	}

	public boolean matchesChannelPath(ChannelPath channelPath)
	{
		// The checks short-circuit, so negatives are only tried on paths already accepted by the
		// positives.
		return hasAtLeastOnePattern() && matchesPositives(channelPath) && matchesNegatives(channelPath);
	}

	private boolean hasAtLeastOnePattern()
	{
		return getPositivePatterns().size() > 0 || getNegativePatterns().size() > 0;
	}

	private boolean matchesNegatives(ChannelPath channelPath)
	{
		for (ChannelPathPattern pattern : getNegativePatterns())
		{
			if (pattern.matchesChannelPath(channelPath))
			{
				return false;
			}
		}

		return true;
	}

	private boolean matchesPositives(ChannelPath channelPath)
	{
		// With only negative patterns every path is accepted unless a negative matches it.
		if (getPositivePatterns().size() == 0)
		{
			return true;
		}

		for (ChannelPathPattern pattern : getPositivePatterns())
		{
			if (pattern.matchesChannelPath(channelPath))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Any negative pattern rules out match-all, since it could exclude some path.
	 */
	public boolean matchesAll()
	{
		if (getNegativePatterns().isEmpty())
		{
			for (String pattern : m_patterns)
			{
				if (equalsOneOf(pattern, MATCHES_ALL_PATTERNS))
				{
					return true;
				}
			}
		}

		return false;
	}

	private boolean equalsOneOf(String pattern, String[] patterns)
	{
		for (String all : patterns)
		{
			if (pattern.equals(all))
			{
				return true;
			}
		}

		return false;
	}

	Set<String> getPatterns()
	{
		return m_patterns;
	}

	/**
	 * Counts compiled patterns, which can exceed the size of m_patterns when the same text was
	 * added more than once.
	 */
	int getPatternCount()
	{
		return getPositivePatterns().size() + getNegativePatterns().size();
	}

	public String toString()
	{
		// Lists legalized texts, negate signs included, in the set's iteration order.
		return StringHelper.join(m_patterns, ",");
	}
}
