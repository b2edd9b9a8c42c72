package ca.syberia.util.channelpath;

import java.util.regex.Pattern;

/**
 * Static canonicalization (upper-case, trimmed) and validation of SNCL codes. Bad input throws
 * IllegalArgumentException.
 */
public class ChannelPathValidator
{
	private static final String NAME_UNKNOWN_CODE = "SCNL";
	private static final String NAME_LOCATION_CODE = "Location";
	private static final String NAME_NETWORK_CODE = "Network";
	private static final String NAME_STATION_CODE = "Station";
	private static final String NAME_CHANNEL_CODE = "Channel";
	private static final String NAME_INSTRUMENT_CODE = "Instrument";
	/**
	 * The two-space and "--" location forms both mean no location. The network and station
	 * defaults reuse "--".
	 */
	public static final String DEFAULT_SEED_LOCATION = "  ";
	public static final String HYDRA_EMPTY_LOCATION = "--";
	public static final String NETWORK_UNSPECIFIED = "??";
	public static final String NETWORK_DEFAULT = HYDRA_EMPTY_LOCATION;
	public static final String STATION_DEFAULT = HYDRA_EMPTY_LOCATION;


	public static final int MAX_LENGTH_NETWORK = 2;
	public static final int MAX_LENGTH_STATION = 5;
	public static final int MAX_LENGTH_LOCATION = 2;
	public static final int MAX_LENGTH_CHANNEL = 3;
	public static final int MINIMUM_PARAMETER_LENGTH = 1;
	/**
	 * Allows only upper-case letters, digits and underscore, so canonicalize must run first or
	 * lower-case input fails.
	 */
	private static final Pattern VALID_CANONICALIZED_TEXT_PATTERN = Pattern.compile("^[A-Z0-9_]*$");

	protected static final char SEPARATOR = '.';
	protected static final String STRING_STAR = "*";

	private ChannelPathValidator()
	{
		// can't instantiate
	}

	/**
	 * null, "", "--" and two spaces give null. These are compared before trimming, so only exact
	 * matches count.
	 */
	public static String getValidatedCanonicalLocation(String location)
	{
		if (location == null || location.length() == 0 || location.equals(HYDRA_EMPTY_LOCATION) || location.equals(DEFAULT_SEED_LOCATION))
		{
			return null;
		}

		String canonical = canonicalize(location);
		String validatedLength = validateMinMaxLengthOfCode(NAME_LOCATION_CODE, canonical, 0, MAX_LENGTH_LOCATION);
		return validateTextOfCode(NAME_LOCATION_CODE, validatedLength);
	}

	public static String getValidatedCanonicalNetwork(String network)
	{
		// "--" is returned before canonicalizing, which keeps the hyphens from failing the text
		// check. "??" becomes null, and the null skips both checks, so the result is null.
		String nonNull = validateCodeNotNull(NAME_NETWORK_CODE, network);
		if (nonNull.equals(ChannelPathValidator.NETWORK_DEFAULT))
		{
			return nonNull;
		}

		String canonical = canonicalizeNetworkCode(nonNull);
		String validatedLength = validate1ToMaxLengthOfCode(NAME_NETWORK_CODE, canonical, MAX_LENGTH_NETWORK);
		return validateTextOfCode(NAME_NETWORK_CODE, validatedLength);
	}

	/**
	 * Trimmed and upper-cased, then one to three characters, e.g. " bhz" becomes "BHZ".
	 */
	public static String getValidatedCanonicalChannel(String channel)
	{
		String nonNull = validateCodeNotNull(NAME_CHANNEL_CODE, channel);
		String canonical = canonicalize(nonNull);
		String validatedLength = validate1ToMaxLengthOfCode(NAME_CHANNEL_CODE, canonical, MAX_LENGTH_CHANNEL);
		return validateTextOfCode(NAME_CHANNEL_CODE, validatedLength);
	}

	/**
	 * "--" is returned as-is, bypassing the text check.
	 */
	public static String getValidatedCanonicalStation(String station)
	{
		String nonNull = validateCodeNotNull(NAME_STATION_CODE, station);
		if (nonNull.equals(ChannelPathValidator.STATION_DEFAULT))
		{
			return nonNull;
		}

		String canonical = canonicalize(nonNull);
		String validatedLength = validate1ToMaxLengthOfCode(NAME_STATION_CODE, canonical, MAX_LENGTH_STATION);
		return validateTextOfCode(NAME_STATION_CODE, validatedLength);
	}

	static String validateCodeNotNull(String codeName, String code)
	{
		if (code != null)
		{
			return code;
		}

		throw new IllegalArgumentException(codeName + " code cannot be null");
	}

	/**
	 * Checks only null and dots; no canonicalization.
	 */
	static String validateInstrumentCode(String code)
	{
		String nonNullCode = validateCodeNotNull(NAME_INSTRUMENT_CODE, code);
		if (nonNullCode.contains(String.valueOf(SEPARATOR)))
		{
			throw new IllegalArgumentException("Instrument code cannot contain periods");
		}
		return nonNullCode;
	}

	/**
	 * Return a canonicalized network code, i.e. upper case with no leading
	 * or trailing spaces.
	 * <p>
	 * If <tt>code</tt> is null then null is returned.
	 * If <tt>code</tt> is <tt>"??"</tt> (the common unspecified placeholder)
	 * then null is returned.
	 *
	 * @param code code to convert
	 * @return canonicalized code
	 */
	public static String canonicalizeNetworkCode( String code )
		{
		if ( code == null || code.equals(NETWORK_UNSPECIFIED) )
			{ return null; }

		return canonicalize( code );
		}

	/**
	 * Return a canonicalized code, i.e. upper case with no leading
	 * or trailing spaces.
	 * <p>
	 * If <tt>code</tt> is null then null is returned.
	 *
	 * @param code code to convert
	 * @return canonicalized code
	 */
	public static String canonicalize( String code )
		{
		if ( code == null ){ return null; }

		// Trimming happens before any length check, so " BHZ " counts as three characters.
		String answer = code.toUpperCase().trim();
		return answer;
		}

	/**
	 * Return true if the code has a good length.  Null codes are interpreted
	 * as a zero-length string if minLength is zero.
	 *
	 * @param code code to check
	 * @param minLength minimum code length
	 * @param maxLength maximum code length
	 * @return true if the code has a good length.
	 */
	public static boolean isLengthGood( String code, int minLength, int maxLength )
		{
		int codeLength = code == null ? 0 : code.length();

		return ( codeLength >= minLength && codeLength <= maxLength );
		}


	private static String validateMinMaxLengthOfCode(String codeName, String code, int minLength, int maxLength)
	{
		// null passes through unchanged, leaving null handling to callers.
		if (code != null && !isLengthGood(code, minLength, maxLength))
		{
			throw new IllegalArgumentException(
				"Invalid length of " + codeName + " code: " + code + " (length must be between " + minLength + " and " + maxLength + ")");
		}
		return code;
	}

	public static String validateMinMaxLength(String code, int minLength, int maxLength)
	{
		return validateMinMaxLengthOfCode(NAME_UNKNOWN_CODE, code, minLength, maxLength);
	}

	private static String validate1ToMaxLengthOfCode(String codeName, String code, int maxLength)
	{
		return validateMinMaxLengthOfCode(codeName, code, 1, maxLength);
	}

	public static String validate1ToMaxLength(String code, int maxLength)
	{
		return validateMinMaxLength(code, 1, maxLength);
	}

	private static String validateTextOfCode(String codeName, String code)
	{
		// null passes through unchanged.
		if (code != null && !VALID_CANONICALIZED_TEXT_PATTERN.matcher(code).matches())
		{
			throw new IllegalArgumentException(
				"Invalid text for " + codeName + " code: " + code + " may contain only numbers and letters");
		}

		return code;
	}

	public static String validateText(String code)
	{
		return validateTextOfCode(NAME_UNKNOWN_CODE, code);
	}


}
