/*
 * Negates a wrapped condition and swaps its explanations, so why returns the wrapped whyNot and
 * whyLast returns the wrapped whyNotLast; it keeps no state of its own.
 */
package ca.syberia.util.rules;

public class InvertedCondition implements DescriptiveCondition
{
	private DescriptiveCondition m_condition;

	public InvertedCondition(DescriptiveCondition condition)
	{
		m_condition=condition;
	}

	public boolean conditionMet()
	{
		return !m_condition.conditionMet();
	}

	public String why()
	{
		return m_condition.whyNot();
	}

	public String whyNot()
	{
		return m_condition.why();
	}

	public String whyNotLast()
	{
		return m_condition.whyLast();
	}

	public String whyLast()
	{
		return m_condition.whyNotLast();
	}

}
