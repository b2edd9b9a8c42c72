/*
 * Holds objects in insertion order for producer and consumer threads; put appends and wakes
 * waiters, and each get removes from the head.
 */
package ca.syberia.util;

import java.util.LinkedList;

/** First-in-first-out queue with blocking retrieval.*/

public class QueueImpl
{
  public synchronized int size()  { return list.size(); }
  public synchronized void clear() { list.clear(); }
  public synchronized void put(Object obj)
  {
    list.add(obj);
    notifyAll();
  }

  public synchronized boolean contains(Object obj)
  {
    return list.contains(obj);
  }

  public synchronized Object get() throws InterruptedException
  {
    while (list.isEmpty())
      wait();
    return list.removeFirst();
  }
  
  public synchronized Object get(int timeout) throws InterruptedException
  {
    // Waits at most once, so a wake-up that finds the list empty returns null; a timeout of zero
    // or less never waits.
    if ( list.isEmpty() && timeout > 0 )
      wait(timeout);

    if ( list.isEmpty() )
    {
      return null;
    }
    else
    {
      return list.removeFirst();
    }
  }
  

  private LinkedList list = new LinkedList();
}
