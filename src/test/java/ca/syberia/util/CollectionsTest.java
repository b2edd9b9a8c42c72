/*
 * Exercises the library's queues, trees, sets, maps and lists through their public calls and
 * checks the results with JUnit assertions. Each test builds fresh instances, so no collection
 * state passes between methods. The list helper drains an iterator into an ArrayList, so traversal
 * order can be compared as a whole sequence. The queue test also starts two daemon threads that
 * block in get, to check that interruptGet frees every waiter.
 */
package ca.syberia.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import ca.syberia.util.collections.CopyOnAddList;
import ca.syberia.util.collections.DelegatingWeakableValue;
import ca.syberia.util.collections.KeyWeakableValuePair;
import ca.syberia.util.collections.MultiValueMap;
import ca.syberia.util.collections.WeakValueHashMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

public class CollectionsTest {
  /**
   * Consumes the iterator, so each call needs a fresh one; the ordering assertions below compare
   * whole sequences rather than single elements.
   */
  private static <K> List<K> list(Iterator<K> iterator) {
    List<K> items = new ArrayList<>();
    iterator.forEachRemaining(items::add);
    return items;
  }

  @Test
  public void queues() throws Exception {
    QueueImpl<String> queue = new QueueImpl<>();
    queue.put("a");
    // The gets that follow return "a", then "b", then null, so this returned 0 and queued no
    // second "a".
    assertEquals(0, queue.putNoDuplicates("a"));
    queue.put("b");
    assertEquals("a", queue.get());
    // The bounded get returns null once the queue is empty instead of blocking.
    assertEquals("b", queue.get(10));
    assertNull(queue.get(10));

    CappedQueue<Integer> capped = new CappedQueue<>(2);
    capped.put(1);
    capped.put(2);
    assertTrue(capped.isFull());
    // With both slots taken, the call returns 0 and 1 is still at the head, so the items already
    // queued are not displaced.
    assertEquals(0, capped.putAndDropIfFull(3));
    assertEquals(Integer.valueOf(1), capped.get());

    // Capacity 2 with three puts: 1 is overwritten, so the gets below yield 2 and then 3.
    WrappingQueue<Integer> wrapping = new WrappingQueue<>(2);
    wrapping.put(1);
    wrapping.put(2);
    wrapping.put(3);
    assertEquals(Integer.valueOf(2), wrapping.get());
    assertEquals(Integer.valueOf(3), wrapping.get());

    StringQueue strings = new StringQueue();
    strings.put("x");
    assertEquals("x", strings.get(10));

    QueueImpl<String> waited = new QueueImpl<>();
    List<Thread> getters = new ArrayList<>();
    for (int i = 0; i < 2; i++) {
      // Each getter ends quietly when interrupted, so a finished thread is the only sign that the
      // interrupt reached it.
      Thread getter = new Thread(() -> { try { waited.get(); } catch (InterruptedException e) { } });
      getter.setDaemon(true);
      getter.start();
      getters.add(getter);
    }
    // Polls until both threads are parked in get, so interruptGet is tested against waiters that
    // are already blocked rather than threads still starting up.
    while (getters.get(0).getState() != Thread.State.WAITING || getters.get(1).getState() != Thread.State.WAITING)
      Thread.sleep(10);
    waited.interruptGet();
    for (Thread getter : getters) {
      // The two-second join bound stops a stuck getter from hanging the test, and isAlive then
      // fails the assertion instead.
      getter.join(2000);
      assertFalse(getter.isAlive());
    }
  }

  @Test
  public void treesAndSets() throws Exception {
    AVLTree<Integer> tree = new AVLTree<>();
    for (int key : new int[] {5, 3, 8, 1, 4, 9})
      tree.insert(key);
    // A key that is already present is rejected with InvalidInputException rather than being
    // ignored.
    try {
      tree.insert(3);
      fail("duplicate key");
    } catch (InvalidInputException expected) {
    }
    assertEquals(Arrays.asList(1, 3, 4, 5, 8, 9), list(tree.iterator()));
    // The level order matches the insertion order because 5, 3, 8, 1, 4, 9 never unbalance the
    // tree: 5 is the root, 3 and 8 are its children, 1 and 4 sit under 3, and 9 sits under 8.
    assertEquals(Arrays.asList(5, 3, 8, 1, 4, 9), list(tree.iteratorBreadthFirst()));
    assertTrue(tree.delete(3));
    // Both parts must be false: once 3 is gone, contains reports it missing and a second delete
    // returns false.
    assertFalse(tree.contains(3) || tree.delete(3));
    assertEquals(Arrays.asList(1, 4, 5, 8, 9), list(tree.iterator()));
    assertEquals(Integer.valueOf(9), tree.getMax());

    AVLTree<Integer> rightHeavy = new AVLTree<>();
    for (int key : new int[] {1, 2, 3, 8, 6, 5, 7, 4})
      rightHeavy.insert(key);
    rightHeavy.delete(2);
    // The level order 6 / 3 8 / 1 5 7 / 4 fixes the shape left by the rotations after deleting 2;
    // leftHeavy below checks the mirror case.
    assertEquals(Arrays.asList(6, 3, 8, 1, 5, 7, 4), list(rightHeavy.iteratorBreadthFirst()));
    AVLTree<Integer> leftHeavy = new AVLTree<>();
    for (int key : new int[] {8, 7, 6, 1, 3, 4, 2, 5})
      leftHeavy.insert(key);
    leftHeavy.delete(7);
    assertEquals(Arrays.asList(3, 1, 6, 2, 4, 8, 5), list(leftHeavy.iteratorBreadthFirst()));

    // The in-order cursor removes from the tree itself: removing after next drops 1, and removing
    // after the last next drops 9. previous then steps back to 8, leaving 4, 5, 8.
    BiIterator<Integer> cursor = tree.iterator();
    assertEquals(Integer.valueOf(1), cursor.next());
    cursor.remove();
    assertEquals(Integer.valueOf(4), cursor.next());
    while (cursor.hasNext())
      cursor.next();
    cursor.remove();
    assertEquals(Integer.valueOf(8), cursor.previous());
    assertEquals(Arrays.asList(4, 5, 8), list(tree.iterator()));

    BinarySearchTree<String> plain = new BinarySearchTree<>();
    plain.insert("m");
    plain.insert("c");
    assertEquals("c", plain.getMin());

    IntSet ints = new IntSet();
    // 100000 is included to check a value far from the small ones; adding a value again returns
    // false and does not raise the size.
    assertTrue(ints.add(5) && ints.add(100000));
    assertFalse(ints.add(5));
    assertTrue(ints.remove(5) && ints.contains(100000));
    assertEquals(1, ints.size());

    StringSet first = new StringSet();
    first.add("a");
    first.add("b");
    StringSet second = new StringSet();
    second.add("b");
    second.add("c");
    // The shared element gives an intersection of {b} (size 1) and a union of {a, b, c} (size 3).
    assertEquals(1, first.intersect(second).size());
    assertEquals(3, first.union(second).size());
  }

  @Test
  public void mapsAndWeakCollections() {
    // new String gives an instance distinct from the literal; assertSame shows get stores and
    // returns the caller's instance when the key is absent.
    String key = new String("key");
    ca.syberia.util.collections.WeakHashSet<String> weak = new ca.syberia.util.collections.WeakHashSet<>();
    assertSame(key, weak.get(key));
    assertEquals(1, weak.size());

    WeakValueHashMap<String, DelegatingWeakableValue<String, Integer>> values = new WeakValueHashMap<>();
    assertNull(values.get("x"));
    // A missing key runs the factory; the plain get that follows returns the same instance.
    DelegatingWeakableValue<String, Integer> seven = values.get("x",
        k -> new KeyWeakableValuePair<>(k, new DelegatingWeakableValue<String, Integer>(7)));
    assertSame(seven, values.get("x"));
    // The stats text is compared literally, so its wording and each counter are fixed by this
    // line.
    assertEquals("size 1, gets 3, created 2, missed 0", values.getStats());

    MultiValueMap<String, Integer> multi = new MultiValueMap<>();
    multi.put("a", 1);
    multi.put("a", 2);
    multi.put("b", 3);
    assertTrue(multi.isMultiValue("a"));
    assertTrue(multi.remove("a", 1));
    assertFalse(multi.isMultiValue("a"));
    assertEquals(Integer.valueOf(3), multi.get("b"));
    // These iterators are opened before the later puts and read after them, so the map must
    // tolerate changes while they are open; bValues still yields 3.
    Iterator<Integer> bValues = multi.getValues("b");
    Iterator<String> keys = multi.keySet().iterator();
    multi.put("b", 4);
    multi.put("c", 5);
    assertEquals(Integer.valueOf(3), bValues.next());
    keys.next();
    keys.next();

    MultiMap groups = new MultiMap();
    groups.put("k", "1");
    groups.put("k", "2");
    // Values come back in insertion order, and a key never put gives an empty iterator rather than
    // null.
    assertEquals(Arrays.asList("1", "2"), list(groups.get("k")));
    assertFalse(groups.get("none").hasNext());

    CopyOnAddList<String> observers = new CopyOnAddList<>();
    observers.add("x");
    // The loop sees only "x", so iteration covers the contents present when it began; the add
    // inside it does not feed back into the same loop.
    for (String observer : observers)
      observers.add(observer + "y");
    assertEquals(Arrays.asList("x", "xy"), observers);
  }
}
