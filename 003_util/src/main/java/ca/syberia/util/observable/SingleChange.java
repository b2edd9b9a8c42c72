/*
 * Leaf recording that one TreeObservable changed. The match is by identity, not equals. contains
 * and containsClass give the same answers as hasChanged and hasClassChanged.
 */
package ca.syberia.util.observable;

import java.util.HashSet;
import java.util.Set;

/**
 * Indicates that a single TreeObservable has changed.
 */
public class SingleChange extends Change {

    public SingleChange(TreeObservable aTreeObservable) {
		setTreeObservable(aTreeObservable);
	}

	@Override
    public boolean hasChanged(TreeObservable aTreeObservable) {
		if (aTreeObservable == getTreeObservable())
			return true;
		return false;
	}

	@Override
    public boolean hasClassChanged(Class<?> aClass) {
		// isAssignableFrom lets a supertype or interface match. For example, TreeObservable.class
		// matches any subclass instance. The null check makes this return false after dispose.
		if ((getTreeObservable() != null)
				&& (aClass.isAssignableFrom(getTreeObservable().getClass())))
			return true;
		return false;
	}

	@Override
    public boolean contains(TreeObservable aTreeObservable) {
		return this.hasChanged(aTreeObservable);
	}

	@Override
    public boolean containsClass(Class<?> aClass) {
		return this.hasClassChanged(aClass);
	}

	@Override
    public Set<Class<?>> getChangedClasses() {
		Set<Class<?>> set = new HashSet<>(1);
		// Records only the exact runtime class. Unlike hasClassChanged there is no null check, so
		// this throws after dispose.
		set.add(getTreeObservable().getClass());
		return set;
	}

	@Override
    public String toString() {
		return getTreeObservable().toString();
	}
}
