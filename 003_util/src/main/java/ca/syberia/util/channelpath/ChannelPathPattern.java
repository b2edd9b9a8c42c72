package ca.syberia.util.channelpath;

/**
 * One compiled SNCL expression that channel paths are tested against.
 */
public interface ChannelPathPattern
{
	/**
	 * Tests if the SNCL matches the expression of this pattern.
	 * @param channelPath to test.
	 * @return true if the SNCL matches the expression.
	 */
	boolean matchesChannelPath(ChannelPath channelPath);

	String getExpression();
}
