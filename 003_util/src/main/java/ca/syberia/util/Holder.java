/*
 * Keeps one reference in a volatile field, so a value set by one thread is visible to reads in
 * others.
 */
package ca.syberia.util;

import net.jcip.annotations.ThreadSafe;

/**
 * Thread-safe holder for an object.
 *
 */
@ThreadSafe
public class Holder<E> {

    private volatile E m_object;

    public Holder(
    ) {
    }

    public E get(
    ) {
        return m_object;
    }

    public void set(
        final E object
    ) {
        m_object = object;
    }

    public boolean isSet(
    ) {
        // Null counts as unset, so set(null) makes this false again.
        return m_object != null;
    }
}
