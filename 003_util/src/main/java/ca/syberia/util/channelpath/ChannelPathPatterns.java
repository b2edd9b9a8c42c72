package ca.syberia.util.channelpath;

import ca.syberia.util.StringHelper;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * Static factory and validation for single SNCL and instrument expressions. Failures throw
 * IllegalArgumentException.
 */
public class ChannelPathPatterns
{
	/**
	 * The character that signals a negative result.  i.e. ! means not
	 */
	public static final String NEGATE_STRING = "!";

	/**
	 * Negate all SNCLs
	 */
	public static final String NEGATE_ALL = NEGATE_STRING + ChannelPathValidator.STRING_STAR;

	/**
	 * Index of network code in SNCL expression
	 */
	public static final int NETWORK_INDEX =0;

	/**
	 * Index of station code in SNCL expression
	 */
	public static final int STATION_INDEX =1;

	/**
	 * Index of location code in SNCL expression
	 */
	public static final int LOCATION_INDEX =2;

	/**
	 * Number of dot delimited parameters in SNCL expression without location code
	 */
	public static final int NO_LOCATION_PARAMETER_COUNT = 3;		// SNC

	/**
	 * Number of dot delimited parameters in SNCL expression with location code
	 */
	public static final int HAS_LOCATION_PARAMETER_COUNT = 4;		// SNCL

	/**
	 * Character separating patterns in a comma delimited SCNL expression
	 */
	public static final char COMMA_CHAR = ',';

	private ChannelPathPatterns()
	{
	}

	/**
	 * Factory method to create a ChannelPathPattern instance.
	 * @param expression - must be a legal ChannelPath expression and only handles a single expression.
	 * @return a ChannelPathPattern instance
	 */
	public static ChannelPathPattern createChannelPathPattern(String expression)
	{
		// A trimmed "*" skips validation and normalization and is handled by WildcardMatcher.
		if (isWildcard(expression))
		{
			return WildcardMatcher.createChannelPathPattern();
		}

		// Validation runs first so normalization can rely on three or four parts within length
		// limits.
		validateChannelPathExpression(expression);
		return ChannelPathPatternImpl.create(normalizeChannelPathExpression(expression));
	}

	/**
	 * Factory method to create a InstrumentPathPattern instance.
	 * @param expression must be a legal InstrumentPath expression and only handles a single expression.
	 * @return the InstrumentPathPattern instance
	 */
	public static InstrumentPathPattern createInstrumentPathPattern(String expression)
	{
		if (isWildcard(expression))
		{
			return WildcardMatcher.createInstrumentPathPattern();
		}

		validateInstrumentPathExpression(expression);
		return InstrumentPathPatternImpl.create(normalizeInstrumentPathExpression(expression));
	}

	/**
	 * Convert a legal string InstrumentPath expression to a normalized expression with the default location.
	 * @param expression - the input InstrumentPath expression(two dot delimited parameters) from the user.
	 * @return the normalized String
	 */
	private static String normalizeInstrumentPathExpression(String expression)
	{
		final String[] parameters = StringHelper.split(expression.trim(), ChannelPathValidator.SEPARATOR);
		if (parameters.length == 2)
		{
			return createInstrumentPathNormalizedExpression(parameters).toString();
		}

		return expression;
	}

	/**
	 * Convert a legal string SNCL expression to a normalized expression with the default location.
	 * @param expression - the input SNCL expression from the user.
	 * @return the normalized SNCL expression in String
	 */
	private static String normalizeChannelPathExpression(String expression)
	{
		final String[] parameters = StringHelper.split(expression.trim(), ChannelPathValidator.SEPARATOR);

		if ( parameters.length == NO_LOCATION_PARAMETER_COUNT)
		{
			StringBuffer sb =  createInstrumentPathNormalizedExpression(parameters);
			sb.append(ChannelPathValidator.SEPARATOR);
			sb.append(parameters[parameters.length-1]);
			return sb.toString();
		}

		return expression;
	}

	/**
	 * Returns the buffer so callers can append a channel.
	 */
	private static StringBuffer createInstrumentPathNormalizedExpression(String[] parameters)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(parameters[NETWORK_INDEX]);
		sb.append(ChannelPathValidator.SEPARATOR);
		sb.append(parameters[STATION_INDEX]);
		sb.append(ChannelPathValidator.SEPARATOR);
		sb.append(ChannelPathValidator.DEFAULT_SEED_LOCATION);

		return sb;
	}

	/**
	 * A comma means a list; lists go through split or ChannelPathPatternMatcher.
	 */
	private static void validateOneExpressionOnly(String expression)
	{
		final String[] expressions = StringHelper.split(expression, COMMA_CHAR);
		if (expressions.length > 1)
		{
			throw new IllegalArgumentException("ChannelPathPattern only handles a single ChannelPath expression.");
		}
	}

	private static void validateInstrumentPathExpression(String expression)
	{
		validateOneExpressionOnly(expression);
		final String[] parameters = getParametersFromExpression(expression);
		// Two or three parts. The third part is not validated.
		validateParameterCount(parameters.length, 2, 3);
		validateNetworkExpression(parameters[NETWORK_INDEX]);
		validateStationExpression(parameters[STATION_INDEX]);
	}

	private static void validateChannelPathExpression(String expression)
	{
		validateOneExpressionOnly(expression);
		final String[] parameters = getParametersFromExpression(expression);
		validateParameterCount(parameters.length, NO_LOCATION_PARAMETER_COUNT, HAS_LOCATION_PARAMETER_COUNT);
		validateNetworkExpression(parameters[NETWORK_INDEX]);
		validateStationExpression(parameters[STATION_INDEX]);
		if (parameters.length == HAS_LOCATION_PARAMETER_COUNT)
		{
			// In a pattern the location needs one or two characters, so the two-space blank
			// passes.
			validateLocationExpression(parameters[LOCATION_INDEX], 1, 2);
		}

		final String channel = parameters[parameters.length-1];
		validateChannelExpression(channel);
	}

	private static String[] getParametersFromExpression(String expression)
	{
		return StringHelper.split(expression.trim(), ChannelPathValidator.SEPARATOR);
	}

	/**
	 * Both bounds are inclusive.
	 */
	private static void validateParameterCount(final int parameterCount, final int noLocationCount, final int locationCount)
	{
		if (parameterCount < noLocationCount)
		{
			throw new IllegalArgumentException("Must have at least " + noLocationCount + " parameters in dot delimited string.");
		}

		if (parameterCount > locationCount)
		{
			throw new IllegalArgumentException("Number of parameters exceeds " + locationCount);
		}
	}

	/**
	 * Only length is checked, so "*" or "C*" pass.
	 */
	private static void validateNetworkExpression(String network)
	{
		if (network.length() < ChannelPathValidator.MINIMUM_PARAMETER_LENGTH || network.length() > ChannelPathValidator.MAX_LENGTH_NETWORK)
		{
			throwCodeTooLong("first", "network", ChannelPathValidator.MAX_LENGTH_NETWORK);
		}
	}

	private static void validateStationExpression(String station)
	{
		if (station.length() < ChannelPathValidator.MINIMUM_PARAMETER_LENGTH || station.length() > ChannelPathValidator.MAX_LENGTH_STATION)
		{
			throwCodeTooLong("second", "station", ChannelPathValidator.MAX_LENGTH_STATION);
		}
	}

	/**
	 * Always throws. It also serves too-short codes, since the message states the full range.
	 */
	private static void throwCodeTooLong(String dotLocation, String code, int maxLength) throws IllegalArgumentException
	{
		throw new IllegalArgumentException("The " +
											dotLocation +
											" dot delimited parameter represents the " +
											code +
											" code and must be "
											+ ChannelPathValidator.MINIMUM_PARAMETER_LENGTH + " to " + maxLength +
											" numbers or characters or a '" +
											ChannelPathValidator.STRING_STAR + "'.");
	}

	private static void validateChannelExpression(String channel)
	{
		if (channel.length() < ChannelPathValidator.MINIMUM_PARAMETER_LENGTH || channel.length() > ChannelPathValidator.MAX_LENGTH_CHANNEL)
		{
			throw new IllegalArgumentException("The channel parameter must be " +
				ChannelPathValidator.MINIMUM_PARAMETER_LENGTH + " to " + ChannelPathValidator.MAX_LENGTH_CHANNEL +
													" numbers or characters or a '" +
													ChannelPathValidator.STRING_STAR + "'.");
		}
	}

	private static void validateLocationExpression(String location, int minLocationLength, int maxLocationLength)
	{
		if(location.length() < minLocationLength || location.length() > maxLocationLength)
		{
			throwCodeTooLong("third", "location", ChannelPathValidator.MAX_LENGTH_LOCATION);
		}
	}

	/**
	 * Trims first, so " * " counts as a wildcard.
	 */
	private static boolean isWildcard(String expression)
	{
		if (expression.trim().equals(ChannelPathValidator.STRING_STAR))
		{
			return true;
		}
		return false;
	}

	/**
	 * Creates a new Collection with elements parsed from the input expression
	 * which is a comma delimited list of SNCL wildcard expressions.
	 * @param expression - the comma delimited list of expressions
	 * @return a new Collection with all trimmed elements from the input string
	 */
	public static Collection<String> split(String expression)
	{
		Set<String> result = new HashSet<String>();
		String[] expressions = StringHelper.split(expression,COMMA_CHAR);
		for (String instrumentPathExpression : expressions )
		{
			result.add(instrumentPathExpression.trim());
		}

		return result;
	}

	/**
	 * Returns null when the expression cannot be read as an instrument pattern. For example,
	 * "CI.ABC.*.*" yields "CI.ABC.*" and "CI.ABC.X.BHZ" yields null. Only an exact "*" matches
	 * here, with no trimming.
	 */
	public static InstrumentPathPattern buildInstrumentPathIfPossible(String expression)
	{
		String result = null;
		if (expression.equals(ChannelPathValidator.STRING_STAR))
		{
			result = expression;
		}
		else
		{
			String[] parameters = StringHelper.split(expression, ChannelPathValidator.SEPARATOR);
			if (parameters.length ==HAS_LOCATION_PARAMETER_COUNT )
			{
				// have network.station.location.channel so is a channel path, not instrument path
				if (isWildcard(parameters[LOCATION_INDEX]) && isWildcard(parameters[parameters.length-1]))
				{
					//have network.station.*.*, so chop off the channel and return the rest as the instrument path
					result = expression.substring(0, expression.lastIndexOf('.'));
				}
			}
			else if (parameters.length == NO_LOCATION_PARAMETER_COUNT)
			{
				result = expression;
			}
		}

		return result==null ? null : InstrumentPathPatternImpl.create(result);
	}
}
