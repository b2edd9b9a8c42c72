/*
 * Wraps one expression compiled through SimplePattern and tests each channel path against its seed
 * full name, where an absent location is written as the default seed location, so paths with and
 * without a location are matched in one form.
 */
package ca.syberia.util.channelpath;

import ca.syberia.util.regex.SimplePattern;

import java.util.regex.Pattern;

public class ChannelPathPatternImpl implements ChannelPathPattern
{
	private final Pattern m_pattern;
	private final String m_expression;

	private ChannelPathPatternImpl(String expression)
	{
		m_pattern = SimplePattern.compile(expression);
		m_expression = expression;
	}

	public static ChannelPathPattern create(String expression)
	{
		return new ChannelPathPatternImpl(expression);
	}

	public boolean matchesChannelPath(ChannelPath channelPath)
	{
		if (m_pattern.matcher(channelPath.getSeedFullName()).matches())
		{
			return true;
		}

		return false;
	}

	public String getExpression()
	{
		return m_expression;
	}

	public String toString()
	{
		return "Sncl Expression: " + m_expression;
	}
}
