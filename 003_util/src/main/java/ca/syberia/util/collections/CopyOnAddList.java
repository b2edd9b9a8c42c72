package ca.syberia.util.collections;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list for observers and the like: each change makes a new copy, so that
 * it can be iterated while it is added to or removed from.
 */
public class CopyOnAddList<E> extends CopyOnWriteArrayList<E>
{
    private static final long serialVersionUID = 1L;
}
