package ca.syberia.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * An iterator that can move in two directions.  Extends Iterator.
 */
public interface BiIterator<T> extends Iterator<T> 
{
    /**
     * True if a call to previous() will succeed.
     */
    public boolean hasPrevious();
    
    /**
     * Return the previous element in the iteration.  If there is
     * a previous element, return it.  If bottom has been reached,
     * throw a NoSuchElementException.
     */
    public T previous() throws NoSuchElementException;
}
