/*
 * A condition that explains its outcome; DONT_KNOW stands for no known reason.
 */
package ca.syberia.util.rules;

public interface DescriptiveCondition extends Condition
{
	public static final String DONT_KNOW="Unknown";

	public String why();
	public String whyNot();

	public String whyNotLast();
	public String whyLast();
}
