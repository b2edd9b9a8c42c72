/*
 * A test that reports whether it currently holds.
 */
package ca.syberia.util.rules;

public interface Condition
{
  public boolean conditionMet();
}
