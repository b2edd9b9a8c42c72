/*
 * Leaf for a TreeObservable that was not marked changed when the change was built. It reports no
 * change and no changed classes. It still contains its observable, so contains can be true while
 * hasChanged is false.
 */
package ca.syberia.util.observable;

import java.util.HashSet;
import java.util.Set;

/**
 * This Change refers to a TreeObservable that has not changed.
 */
public class EmptyChange
		extends Change {

	public EmptyChange(TreeObservable aTreeObservable) {
		setTreeObservable(aTreeObservable);
	}

	@Override
    public boolean hasChanged(TreeObservable aTreeObservable) {
		return false;
	}

	@Override
    public boolean hasClassChanged(Class<?> aClass) {
		return false;
	}

	@Override
    public boolean contains(TreeObservable aTreeObservable) {
		if (aTreeObservable == getTreeObservable())
			return true;
		return false;
	}

	@Override
    public boolean containsClass(Class<?> aClass) {
		// Compares the exact runtime class, unlike SingleChange, which accepts supertypes. After
		// dispose the observable is null and this throws NullPointerException.
		if (getTreeObservable().getClass().equals(aClass))
			return true;
		return false;
	}

	@Override
    public Set<Class<?>> getChangedClasses() {
		Set<Class<?>> set = new HashSet<>(1);
		return set;
	}

	@Override
    public String toString() {
		return "(empty)" + getTreeObservable();
	}
}
