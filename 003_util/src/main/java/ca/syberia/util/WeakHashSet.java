package ca.syberia.util;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * <p> A thread-safe canonicalizing set backed by a <a href="http://java.sun.com/j2se/1.3/docs/api/java/util/WeakHashMap.html">WeakHashMap</a>. </p>
 *
 * <p>Entries do not prevent their objects from being garbage collected, so an object that is unused
 * throughout the system is not kept in memory just for the cache mechanism.</p>
 */
public class WeakHashSet {

  private final Map m_cache = new WeakHashMap();

  /**
   * <p> If there is an object already in the set equal to the object instance passed in, then that instance is returned.  Otherwise the object instance passed in is added and returned.<p>
   * @param aObject a new instance of an object to add to the set
   * @return the object instance that is in the set, either a new object instance or a pre-existing object instance.
   */
  public synchronized Object get(Object aObject) {
    // The value is a weak reference to the key, because a strong value pointing to its own key
    // would keep the WeakHashMap entry alive forever.
    WeakReference reference = (WeakReference) m_cache.get(aObject);
    Object result;
    // A reference can be cleared before its entry is purged; the caller's object is then stored
    // and returned.
    if ((reference == null) || ((result = reference.get()) == null)) {
      m_cache.put(aObject, new WeakReference(aObject));
      result =  aObject;
    }
    return result;
  }

}
