package ca.syberia.util.collections;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A map whose keys are weakly held (as in {@link WeakHashMap}) and whose values are
 * held through weak references. A value that has been garbage collected can be
 * recreated on demand with a {@link ValueConstructor}.
 * 
 * @param <K> The key (and value) type stored in the map.
 * @param <V> The type of the value stored in the map.
 * 
 */
public class WeakValueHashMap<K, V extends WeakableValue<K>>
{
    /**
     * Keys are held weakly by the WeakHashMap, and values only through WeakReference. The map
     * itself therefore never keeps a value reachable; a value lives only as long as something else
     * refers to it.
     */
    private final MapWithStats<K, WeakReference<V>> m_map;


    /**
     * construct runs while this map's lock is held. A pair with a null value fails with
     * NullPointerException when put calls setKey on it.
     */
    public interface ValueConstructor<K, V extends WeakableValue<K>>
    {
        /**
         * Constructs the value for the provided key.
         * 
         * Note that extra work should be avoided in this method as s synchronized block is held during
         * its execution. No other accesses to the map are possible until this method returns.
         * 
         * The implementor may choose to return a different instance of K. Note that this different instance
         * will be the one used for the key in the map (not the one supplied in the parameter of construct())
         * 
         * @param key
         *            The key supplied to {@link WeakValueHashMap#get(Object, ValueConstructor)}
         * @return A pair representing a key and the value for that key. The key must be equal to the provided key.
         */
        KeyWeakableValuePair<K, V> construct(K key);
    };


    /**
     * Creates a new <code>WeakValueHashMap</code>.
     *
     */
    public WeakValueHashMap()
    {
        this.m_map = new MapWithStats<K, WeakReference<V>>(new WeakHashMap<K, WeakReference<V>>());
    }


    /**
     * Creates a new <code>WeakValueHashMap</code> with the specified initial capacity.
     *
     */
    public WeakValueHashMap(int initialCapacity)
    {
        this.m_map = new MapWithStats<K, WeakReference<V>>(new WeakHashMap<K, WeakReference<V>>(initialCapacity));
    }


    /**
     * Returns the number of elements in the map.
     *
     * Note that the actual number of elements stored in the map may be more than this number as some keys/values of
     * the map may have been garbage collected
     *
     * @return the number of elements in this collection.
     */
    public int size()
    {
        return m_map.size();
    }


    /**
     * Returns moderately desriptive statistics about this collection.
     * 
     * @return moderately desriptive statistics about this collection
     */
    public String getStats()
    {
        return m_map.getStats();
    }


    /**
     * Returns details statistics about this collection.
     * 
     * @return details statistics about this collection
     */
    public Map<String, String> getStatistics()
    {
        return m_map.getStatistics();
    }


    /**
     * Removes all elements from this collection.
     */
    public void clear()
    {
        m_map.clear();
    }


    /**
     * Return the object within this map that is "equal to" the specified object.
     * 
     * @param key
     *            The key to find.
     * @return the object that is equal to the specified key or null if there is no referent
     */
    public V get(final K key)
    {
        return get(key, null);
    }


    /**
     * Return the object within this map that is "equal to" the specified object.
     * 
     * Returns the specified object if it is not found in this map by using the provided constructor.
     * 
     * The implementor may choose to return a different instance of K. Note that this different instance
     * will be the one used for the key in the map (not the one supplied in the parameter of construct()).
     * This is important if objects may be distinct but return true for equals() and false for == to ensure
     * the proper instance is found next time.
     * 
     * @param newConstructor
     *            The constructor to create a new Value associated with a Key. May be null,
     *            but passing null can make this equivalent to get(key).
     * 
     * @param key
     *            The key to find.
     * 
     * @return the object that is equal to the specified key. Another instance may be found or
     *         created by the supplied ValueConstructor. Returns null if value is not found
     *         and no new object could be created by the <codE>newConstructor</codE> if one was provided.
     */
    public synchronized V get(final K key, final ValueConstructor<K, V> newConstructor)
    {
        V result;

        // Null keys are refused by both get overloads, even though WeakHashMap itself accepts
        // them.
        if (key == null)
        {
            throw new IllegalArgumentException();
        }

        // There are two miss cases. Either there is no entry at all (counted with created()), or
        // the entry's referent has been collected (counted with missed()). Both go through the
        // constructor. With a null constructor nothing is stored, null is returned, and the miss
        // is still counted.
        WeakReference<V> weakRef = m_map.get(key);
        if (weakRef == null)
        {
            result = put(key, newConstructor);
            m_map.created();
        }
        else
        {
            result = weakRef.get();
            if (result == null)
            {
                result = put(key, newConstructor);
                m_map.missed();
            }
        }

        return result;
    }


    /**
     * Return a collection of referents of the values in this map.
     * 
     * Any weak references that have been garbage collected will be ignored.
     * 
     * @return the non-weak referenced items still stored by this map.
     */
    public synchronized Collection<V> valuesReferents()
    {
        // Referents are copied into a new list, so the values in it stay strongly held for as long
        // as the caller keeps the list.
        Collection<WeakReference<V>> refs = m_map.values();
        Collection<V> result = new ArrayList<V>(refs.size());

        for (WeakReference<V> reference : refs)
        {
            V object;
            if ((object = reference.get()) != null)
            {
                result.add(object);
            }
        }

        return result;
    }


    /**
     * Remove the `equal to` object from the set.
     * 
     * @param key
     *            The object to compare the objects in the set to.
     * @return the object that was removed from the set or null if the object could not be found
     */
    public synchronized V remove(K key)
    {
        WeakReference<V> removed = m_map.remove(key);
        if (removed == null)
        {
            return null;
        }

        // The entry may have been present with a referent that was already collected. In that case
        // null is returned although an entry was removed.
        return removed.get();
    }


    private V put(K key, ValueConstructor<K, V> constructor)
    {
        V value;
        if (constructor != null)
        {
            // The pair's key, not the argument, is passed on to be stored. This lets a constructor
            // supply its own equal instance as the key.
            KeyWeakableValuePair<K, V> pair = constructor.construct(key);
            value = pair.getValue();
            put(pair.getKey(), value);
        }
        else
        {
            value = null;
        }
        return value;
    }


    /**
     * Adds the provided key value pair to the map.
     * 
     * The value's setKey method will be called with the supplied key.
     * 
     * @param key
     *            The key.
     * @param value
     *            The value.
     * @return The value associated with <codE>key</codE> previously or null
     *         if no value was previously associated with that key.
     */
    protected final V put(K key, V value)
    {
        // setKey runs before the value is stored. Within this class, put is reached only from get,
        // which holds this map's lock, so no other caller can fetch the value before its key is
        // set.
        value.setKey(key);
        WeakReference<V> ref = m_map.put(key, new WeakReference<V>(value));
        // The previous value may already have been collected, which also yields null.
        return ref == null ? null : ref.get();
    }

}
