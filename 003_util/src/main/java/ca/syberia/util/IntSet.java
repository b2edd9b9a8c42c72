/*
 * Stores a set of ints in a TreeSet of Integer, so values are unique and iterate in ascending
 * order. Each int overload boxes its argument through keyOf and delegates to the matching Integer
 * overload.
 */
package ca.syberia.util;

import java.util.Iterator;
import java.util.TreeSet;

public class IntSet {

    private final TreeSet<Integer> m_set;

    public IntSet(
    ) {
        m_set = new TreeSet<Integer>();
    }

    private Integer keyOf(
        final int value
    ) {
        return value;
    }

    public boolean add(
        final Integer value
    ) {
        // Null is ignored and reported as not added, since a naturally ordered TreeSet cannot hold
        // it.
        if (value != null) {
            return m_set.add(value);
        }
        return false;
    }

    public boolean add(
        final int value
    ) {
        return add(keyOf(value));
    }

    public boolean remove(
        final Integer value
    ) {
        return m_set.remove(value);
    }

    public boolean remove(
        final int value
    ) {
        return remove(keyOf(value));
    }

    public boolean contains(
        final Integer value
    ) {
        return m_set.contains(value);
    }

    public boolean contains(
        final int value
    ) {
        return contains(keyOf(value));
    }

    public int size(
    ) {
        return m_set.size();
    }

    public Iterator<Integer> iterator(
    ) {
        // Yields values in ascending order. Removing through this iterator removes from the set
        // itself.
        return m_set.iterator();
    }

    public void clear(
    ) {
        m_set.clear();
    }

    /**
     * Re-adds each element into a new TreeSet, so later adds or removes on either set leave the
     * other unchanged.
     */
    public IntSet copy() {
        final IntSet newset = new IntSet();
        final Iterator<Integer> iter = iterator();
        while (iter.hasNext()) {
            newset.add(iter.next());
        }
        return newset;
    }
}
