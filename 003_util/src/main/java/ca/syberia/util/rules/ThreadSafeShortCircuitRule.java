/*
 * Makes each overridden method of ShortCircuitRule synchronized, so a change to the conditions
 * from one thread cannot interleave with another thread's test or explanation. Two calls in a row,
 * such as conditionMet and then whyNot, can still see a change between them; holding the lock
 * across both needs an outer synchronized block on the rule.
 */
package ca.syberia.util.rules;

import java.util.List;

/**
 * A {@link ShortCircuitRule} whose conditions may be added, removed and
 * tested from several threads.
 */
public class ThreadSafeShortCircuitRule extends ShortCircuitRule
{
    public synchronized void addConditional(DescriptiveCondition condition)
    {
        super.addConditional(condition);
    }

    public synchronized void removeConditional(DescriptiveCondition condition)
    {
        super.removeConditional(condition);
    }

    public synchronized void addUnConditional(DescriptiveCondition condition)
    {
        super.addUnConditional(condition);
    }

    public synchronized boolean conditionMet()
    {
        return super.conditionMet();
    }

    /**
     * Java locks are reentrant, so a call made while this thread already holds the lock does not
     * block.
     */
    protected synchronized boolean isNoConditionals()
    {
        return super.isNoConditionals();
    }

    protected synchronized List getFailedConditionals()
    {
        return super.getFailedConditionals();
    }

    public synchronized String why()
    {
        return super.why();
    }

    public synchronized String whyNot()
    {
        return super.whyNot();
    }

    public synchronized String whyLast()
    {
        return super.whyLast();
    }

    public synchronized String whyNotLast()
    {
        return super.whyNotLast();
    }
}
