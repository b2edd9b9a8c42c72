package ca.syberia.util.collections;

/**
 * A set whose elements are only weakly held: an element is dropped from the set
 * once it is no longer referenced elsewhere.
 *
 * {@link #get(Object)} returns the instance in the set that is equal to the given
 * object, adding the given object to the set if no such instance is present.
 *
 */
public class WeakHashSet<T>
{
    /**
     * Each element is a key of the weak map. Its value is built from the object that was passed to
     * get when the element was added.
     */
    private final WeakValueHashMap<T, DelegatingWeakableValue<T, T>> m_map;


    /**
     * Creates a new <code>WeakHashSet</code>.
     *
     */
    public WeakHashSet()
    {
        this.m_map = new WeakValueHashMap<T, DelegatingWeakableValue<T, T>>();
    }


    /**
     * Creates a new <code>WeakHashSet</code> with the specified initial capacity.
     *
     */
    public WeakHashSet(int initialCapacity)
    {
        this.m_map = new WeakValueHashMap<T, DelegatingWeakableValue<T, T>>(initialCapacity);
    }


    /**
     * Return the object within the <code>WeakHashSet</code> that is "equal to" the specified object.
     *
     * Returns the specified object if it is not found in the <code>WeakHashSet</code>
     *
     * @param   object
     *          The reference object with which to compare.
     * @return  The instance in the set that is equal to the specified object.
     */
    public synchronized T get(final T object)
    {
        // If no equal element is present, or its value has been collected, the constructor stores
        // the caller's own object. That object is returned and becomes the instance handed out for
        // equal objects from then on. A constructor is always supplied, so the value here is never
        // null. A null object fails with IllegalArgumentException.
        DelegatingWeakableValue<T, T> value = m_map.get(object,
                new WeakValueHashMap.ValueConstructor<T, DelegatingWeakableValue<T, T>>() {
                    @Override
                    public KeyWeakableValuePair<T, DelegatingWeakableValue<T, T>> construct(T key) {
                        return new KeyWeakableValuePair<T, DelegatingWeakableValue<T, T>>(
                                    key, new DelegatingWeakableValue<T, T>(
                                                    object));
                    }});
        return value.getValue();
    }


    /**
     * Remove the `equal to` object from the set.
     *
     * @param   object
     *          The object to compare the objects in the set to.
     * @return  the object that was removed from the set or null
     *   if the object could not be found
     */
    public synchronized T remove(T object)
    {
        DelegatingWeakableValue<T, T> value = m_map.remove(object);
        // If the equal element was still a key but its value had been collected, null is returned
        // even though an entry was removed.
        return value == null ? null : value.getValue();
    }


    /**
     * Returns the number of elements in the map.
     *
     * Note that the actual number of elements stored in the map may be more than
     * this number as some keys/values of the map may have been garbage collected
     *
     * @return the number of elements in this collection.
     */
    public synchronized int size()
    {
        return m_map.size();
    }


    /**
     * Removes all elements from this collection.
     *
     */
    public synchronized void clear()
    {
        m_map.clear();
    }


    public String getStats()
    {
        return m_map.getStats();
    }
}
