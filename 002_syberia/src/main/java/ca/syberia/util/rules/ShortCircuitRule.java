/*
 * Combines two lists of conditions: the rule holds when every conditional holds and there is at
 * least one, or otherwise when any unconditional holds. Each evaluation first clears its records
 * of the conditional that failed and the unconditional that matched. The short-circuiting loops
 * then fill those records as they stop. The explanation methods walk both lists in insertion order
 * and join each member's text through a Getter, which chooses the text and the joining words. That
 * is how whyNot reads as the negation, with AND and OR swapped.
 */
package ca.syberia.util.rules;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ShortCircuitRule implements Rule
{

	private static final String CLOSEBRACKET=")";
	private static final String OPENBRACKET="(";
	private static final String RETURNS_TRUE_IF="Returns true if ";
	private static final String AND=" AND ";
	private static final String OR=" OR ";

	/**
	 * Evaluated in insertion order; all must hold, and evaluation stops at the first one that
	 * fails.
	 */
	private ArrayList m_conditionals=new ArrayList();
	private ArrayList m_unconditionals=new ArrayList();

	/**
	 * After an evaluation each of these holds at most one entry: the conditional that stopped the
	 * AND loop and the unconditional that ended the OR loop.
	 */
	private ArrayList m_failedConditions=new ArrayList(1);
	private ArrayList m_metUnconditionals=new ArrayList(1);

	public ShortCircuitRule()
	{
	}

	static public interface Getter
	{
		public String get(DescriptiveCondition condition);
		public String getOrWord();
		public String getAndWord();
	}

	public boolean conditionMet()
	{
		reset();

		boolean answer=allConditionalsMet();

		if(!answer)
		{
			// Unconditionals are tried only when the conditional chain failed or was empty, and
			// they stop at the first one that is met.
			answer=anyUnConditionalsMet();
		}

		return answer;
	}

	private void reset()
	{
		m_failedConditions.clear();
		m_metUnconditionals.clear();
	}

	protected boolean allConditionalsMet()
	{
		// An empty conditional list counts as not met, so a rule with only unconditionals depends
		// on them alone.
		if(m_conditionals.size()==0) return false;

		boolean allConditionsMet=true;

		for(Iterator i=m_conditionals.iterator(); i.hasNext() && allConditionsMet;)
		{
			Condition nextCondition=(Condition)i.next();
			allConditionsMet=nextCondition.conditionMet();

			if(!allConditionsMet)
			{
				m_failedConditions.add(nextCondition);
			}
		}

		return allConditionsMet;
	}

	protected boolean anyUnConditionalsMet()
	{
		boolean applies=false;

		for(Iterator i=m_unconditionals.iterator(); i.hasNext() && !applies;)
		{
			DescriptiveCondition nextCondition=(DescriptiveCondition)i.next();

			applies=nextCondition.conditionMet();

			if(applies)
			{
				m_metUnconditionals.add(nextCondition);
			}
		}

		return applies;
	}

	public void addConditional(DescriptiveCondition condition)
	{
		m_conditionals.add(condition);
	}

	public void removeConditional(DescriptiveCondition condition)
	{
		m_conditionals.remove(condition);
	}

	protected boolean isNoConditionals()
	{
		return m_conditionals.isEmpty();
	}

	protected List getFailedConditionals()
	{
		// Returns a copy, so callers cannot alter the record kept for the last evaluation.
		return new ArrayList(m_failedConditions);
	}

	public void addUnConditional(DescriptiveCondition condition)
	{
		m_unconditionals.add(condition);
	}

	private String getReason(Getter reasonGetter)
	{
		StringBuffer reasonWhy=new StringBuffer(OPENBRACKET);
		boolean first=true;

		// The word used for the unconditionals also goes between the last conditional reason and
		// the first unconditional one: with conditionals a and b and unconditional c, why gives
		// "(a AND b OR c)".
		first=doReason(reasonGetter, m_conditionals, reasonWhy, first, reasonGetter.getAndWord());
		doReason(reasonGetter, m_unconditionals, reasonWhy, first, reasonGetter.getOrWord());

		reasonWhy.append(CLOSEBRACKET);

		return reasonWhy.toString();
	}

	private boolean doReason(Getter reasonGetter, Collection conditions, StringBuffer reasonWhy, boolean first, String word)
	{
		for(Iterator i=conditions.iterator(); i.hasNext();)
		{
			DescriptiveCondition nextCondition=(DescriptiveCondition)i.next();
			String reason=reasonGetter.get(nextCondition);
			// Compared by reference, so only the DONT_KNOW constant itself is skipped, and no
			// joining word is added for it; if every reason is skipped the result is "()".
			if(reason!=DescriptiveCondition.DONT_KNOW)
			{
				if(!first)
					reasonWhy.append(word);
				first = false;
				reasonWhy.append(reason);
			}
		}

		// Returns whether nothing has been written yet, so the next list knows whether to put a
		// joining word before its first reason.
		return first;
	}

	public String toString()
	{
		return RETURNS_TRUE_IF+why();
	}

	public String why()
	{
		 return getReason(m_whyGetter);
	}

	public String whyNot()
	{
		return getReason(m_whyNotGetter);
	}

	public String whyNotLast()
	{
		// Built from each member's own last-result text, joined with AND in both groups, not from
		// the failed and matched records that conditionMet keeps.
		return getReason(m_whyNotLastGetter);
	}

	public String whyLast()
	{
		return getReason(m_invertWhyNotLastGetter);
	}

	/**
	 * These getters are stateless and shared by all instances.
	 */
	private static Getter m_whyGetter=new WhyGetter();
	private static Getter m_whyNotGetter=new WhyNotGetter();
	private static Getter m_whyNotLastGetter=new WhyNotLastGetter();
	private static Getter m_invertWhyNotLastGetter=new InvertWhyNotLastGetter();

	static public class WhyGetter implements Getter
	{

		public String get(DescriptiveCondition condition)
		{
			return condition.why();
		}

		public String getAndWord()
		{
			return AND;
		}

		public String getOrWord()
		{
			return OR;
		}
	}

	/**
	 * Negated form: the rule fails when any conditional fails (OR) and every unconditional fails
	 * (AND).
	 */
	static public class WhyNotGetter implements Getter
	{

		public String get(DescriptiveCondition condition)
		{
			return condition.whyNot();
		}

		public String getAndWord()
		{
			return OR;
		}

		public String getOrWord()
		{
			return AND;
		}

	}

	static public class WhyNotLastGetter implements Getter
	{

		public String get(DescriptiveCondition condition)
		{
			return condition.whyNotLast();
		}

		public String getAndWord()
		{
			return AND;
		}

		public String getOrWord()
		{
			return AND;
		}
	}

	static public class InvertWhyNotLastGetter implements Getter
	{

		public String get(DescriptiveCondition condition)
		{
			return condition.whyLast();
		}

		public String getAndWord()
		{
			return AND;
		}

		public String getOrWord()
		{
			return AND;
		}
	}

}
