/*
 * Groups child changes, as TreeObservable does when it puts its own change first and then each
 * observed object's change tree. Each boolean query asks the children in insertion order and
 * returns true at the first child that answers true; with no children it returns false.
 * getChangedClasses merges the children's class sets. Because children can themselves be
 * ChangeLists, every query recurses depth-first through the whole tree.
 */
package ca.syberia.util.observable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class ChangeList extends Change {

	/**
	 * Keeps insertion order and allows duplicates; removeChange drops only the first equal entry.
	 */
	private final List<Change> m_changes;

	public ChangeList() {
		super(false);
		m_changes = new ArrayList<>();
	}

	@Override
    public boolean hasChanged(TreeObservable aTreeObservable) {
		Iterator<Change> i = getChangesIterator();
		while (i.hasNext()) {
			Change change = i.next();
			if (change.hasChanged(aTreeObservable))
				return true;
		}
		return false;
	}

	@Override
    public Set<Class<?>> getChangedClasses() {
		Set<Class<?>> classes = new HashSet<>();
		Iterator<Change> i = getChangesIterator();
		while (i.hasNext()) {
			Set<Class<?>> changedClasses = i.next().getChangedClasses();
			classes.addAll(changedClasses);
		}
		return classes;
	}

	/**
	 * Returns true if any changed class is missing from ignoreClasses, matched by equals and not
	 * by subclass. Example: changed classes {A, B} with ignore [A] finds B and returns true, while
	 * ignore [A, B] returns false. An empty change set returns false, and a null array throws
	 * NullPointerException from Arrays.asList.
	 */
	public boolean hasClassChangedOtherThan(Class<?>[] ignoreClasses) {
		List<Class<?>> ignoreList = Arrays.asList(ignoreClasses);
		Iterator<Class<?>> curClass = getChangedClasses().iterator();
		boolean foundClass = false;
		while(curClass.hasNext()) {
			Class<?> changedClass = curClass.next();
			if(!ignoreList.contains(changedClass)) {
				foundClass = true;
				break;
			}
		}
		
		return foundClass;
	}
	
	@Override
    public boolean hasClassChanged(Class<?> aClass) {
		Iterator<Change> i = getChangesIterator();
		while (i.hasNext()) {
			Change change = i.next();
			if (change.hasClassChanged(aClass))
				return true;
		}
		return false;
	}
	@Override
    public boolean contains(TreeObservable aTreeObservable) {
		Iterator<Change> i = getChangesIterator();
		while (i.hasNext()) {
			Change change = i.next();
			if (change.contains(aTreeObservable))
				return true;
		}
		return false;
	}

	@Override
    public boolean containsClass(Class<?> aClass) {
		Iterator<Change> i = getChangesIterator();
		while (i.hasNext()) {
			Change change = i.next();
			if (change.containsClass(aClass))
				return true;
		}
		return false;
	}

	@Override
    public Iterator<Change> getChangesIterator() {
		return m_changes.iterator();
	}

	@Override
	public void addChange(Change component) throws NoSuchElementException {
		m_changes.add(component);
	}

	@Override
	public void removeChange(Change component) throws NoSuchElementException {
		m_changes.remove(component);
	}

	/**
	 * Overridden so that this returns the first TreeObservable that has
	 * changed among the contained changes.
	 */
	@Override
	public TreeObservable getChanged() {
		// Returns the first non-null result of the children's getChanged. Nested lists recurse, so
		// this is the first changed observable in depth-first order, or null if there is none.
		Iterator<Change> i = getChangesIterator();
		while (i.hasNext()) {
			Change change = i.next();
			TreeObservable changed = change.getChanged();
			if (changed != null)
				return changed;
		}
		return null;
	}

	@Override
	public String toString() {
		// Wraps each child's text in single quotes. Two children "a" and "b" give "{ 'a', 'b' }",
		// and no children give "{  }" with two spaces.
		StringBuilder out = new StringBuilder("{ ");
		Iterator<Change> it = getChangesIterator();
		if (it.hasNext()) {
			out.append('\'');
			out.append(it.next().toString());
			out.append('\'');
		}
		while (it.hasNext()) {
			out.append(", ");
			out.append('\'');
			out.append(it.next().toString());
			out.append('\'');
		}
		out.append(" }");
		return out.toString();
	}
}
