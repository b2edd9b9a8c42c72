/*
 * A condition built from added conditions, split into conditional and unconditional groups.
 */
package ca.syberia.util.rules;

public interface Rule extends DescriptiveCondition
{

	public void addConditional(DescriptiveCondition condition);
	public void addUnConditional(DescriptiveCondition condition);

}
