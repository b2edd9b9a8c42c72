/*
 * Models a change as a composite tree. The leaf subclasses each hold one TreeObservable, and
 * ChangeList holds child changes. This base class supplies the leaf behaviour: no children, and
 * adding or removing a child throws. getChanged reports the stored observable only when the
 * subclass says it changed.
 */
package ca.syberia.util.observable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Abstraction for a change that occurs. This structure contains information on
 * the TreeObservable that has changed and the tree structure containing these
 * observables.
 */
public abstract class Change {

	/**
	 * Set once at construction. The no-argument constructor passes true, and ChangeList passes
	 * false.
	 */
	private final boolean m_isLeaf;

	private TreeObservable m_treeObservable;

	public Change() {
		this(true);
	}

	public Change(boolean isLeaf) {
		m_isLeaf = isLeaf;
	}

    public abstract boolean hasChanged(TreeObservable aTreeObservable);

    public abstract boolean hasClassChanged(Class<?> aClass);

    public abstract boolean contains(TreeObservable aTreeObservable);

	public abstract Set<Class<?>> getChangedClasses();

    public abstract boolean containsClass(Class<?> aClass);

    protected void setTreeObservable(TreeObservable aTreeObservable) {
		m_treeObservable = aTreeObservable;
	}

    public TreeObservable getTreeObservable() {
		return m_treeObservable;
	}

	/**
	 * Returns the stored observable only if the subclass's hasChanged accepts it, otherwise null.
	 * For EmptyChange this is therefore always null.
	 */
	public TreeObservable getChanged() {
		if (hasChanged(m_treeObservable))
			return m_treeObservable;
		return null;
	}
	
	/**
	 * A leaf has no children, so a fresh empty iterator is returned. Loops over children, such as
	 * those in ChangeList and TreeObservable.removeChangeExcept, can then treat leaves and lists
	 * alike.
	 */
	public Iterator<Change> getChangesIterator() {
		List<Change> aList = new ArrayList<>(0);
		return aList.iterator();
	}

	/**
	 * Leaves reject children; ChangeList overrides this method and removeChange.
	 */
	public void addChange(Change change) throws NoSuchElementException {
		throw new NoSuchElementException("Cannot add change. This is a leaf");
	}

	public void removeChange(Change change) throws NoSuchElementException {
		throw new NoSuchElementException("Cannot remove change. This is a leaf");
	}
	
	public boolean isLeaf() {
		return m_isLeaf;
	}

	/**
	 * Releases the reference to the TreeObservable.
	 */
	public void dispose() {
		setTreeObservable(null);
	}
}
