/*
 * Base for conditions that remember the reason behind their latest result: conditionMet runs
 * checkCondition, stores why() or whyNot() to match, and resets the other to DONT_KNOW.
 */
package ca.syberia.util.rules;

public abstract class AbstractDescriptiveCondition implements DescriptiveCondition
{
	protected String m_whyNotLast=DONT_KNOW;
	protected String m_whyLast=DONT_KNOW;

	public final boolean conditionMet()
	{
		boolean answer=checkCondition();

		if(answer)
		{
			m_whyNotLast=DONT_KNOW;
			m_whyLast=why();
		}
		else
		{
			m_whyLast=DONT_KNOW;
			m_whyNotLast=whyNot();
		}

		return answer;
	}

	public final String whyNotLast()
	{
		return m_whyNotLast;
	}

	public final String whyLast()
	{
		return m_whyLast;
	}

	protected abstract boolean checkCondition();
}
