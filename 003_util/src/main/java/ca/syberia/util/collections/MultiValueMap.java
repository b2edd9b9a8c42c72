package ca.syberia.util.collections;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.jcip.annotations.GuardedBy;
import net.jcip.annotations.ThreadSafe;

/**
 * A map that maps keys to 1 or more values that is thread-safe.
 *
 * Add values with {@link #put(Object, Object)}.
 *
 * Get values back with {@link #get(Object)} or {@link #getValues(Object)}.
 *
 * @param <K>
 *            The key type
 * @param <V>
 *            The value type
 */
@ThreadSafe
public class MultiValueMap<K, V> {

    /**
     * Every read or write of m_map, and of the value sets inside it, happens while holding m_map's
     * monitor. The sets themselves are never handed out; callers only get copies.
     */
    @GuardedBy("itself")
    private final Map<K, Set<V>> m_map = new HashMap<>();


    public MultiValueMap()
    {
    }


    /**
     * Returns true if there is more than one value mapped to the provided key.
     *
     * @param key
     *            The key.
     * @return true if there is more than one value mapped to the provided key
     */
    public boolean isMultiValue(Object key)
    {
        boolean isMultiValue;

        synchronized (m_map)
        {
            Set<V> value = m_map.get(key);
            // A key in the map always has at least one value, because put adds a value to every
            // set it creates and remove(key, value) drops a key whose set empties. So a missing
            // set and an empty set mean the same thing here.
            isMultiValue = (value != null && value.size() > 1);
        }

        return isMultiValue;
    }


    /**
     * Return an iterator for all values with the provided key.
     *
     * @param key
     *            The key.
     * @return An iterator for all values with the provided key, or null if
     *         there are no values
     */
    public Iterator<V> getValues(Object key)
    {
        Iterator<V> unmodifiableIterator;

        synchronized (m_map)
        {
            Set<V> value = m_map.get(key);
            // The set is copied while the lock is held, so the iterator is unaffected by later
            // puts and removes and never throws ConcurrentModificationException. Insertion order
            // is kept. The unmodifiable wrapper makes the iterator's remove() throw
            // UnsupportedOperationException.
            unmodifiableIterator = (value != null) ? Collections.unmodifiableSet(new LinkedHashSet<>(value)).iterator() : null;
        }

        return unmodifiableIterator;
    }


    /**
     * Return the value mapped to the provided key.
     *
     * If there is more than one value, use {@link #getValues(Object)} or
     * {@link #isMultiValue(Object)} to distinguish between no item and two or more.
     *
     * @param key
     *            The key.
     * @return The value or null if there is no value or if there are multiple values.
     */
    public V get(K key)
    {
        V value;

        synchronized (m_map)
        {
            Set<V> values = m_map.get(key);
            // A key whose only value is null also yields null, the same result as an absent key or
            // several values.
            if (values != null && values.size() == 1)
            {
                value = values.iterator().next();
            }
            else
            {
                value = null;
            }
        }

        return value;
    }


    /**
     * Adds value for the provided key.
     *
     * @param key
     *            The key.
     * @param value
     *            The value.
     */
    public void put(K key, V value)
    {
        synchronized (m_map)
        {
            Set<V> values = m_map.get(key);
            if (values == null)
            {
                // Values are held in a set, so putting the same key and value twice keeps one
                // copy, and a single remove(key, value) then clears it.
                values = new LinkedHashSet<>(4);
                m_map.put(key, values);
            }

            values.add(value);
        }
    }


    /**
     * Removes all values for the provided key.
     *
     * @param key
     *            The key.
     * @return True if there were values removed.
     */
    public boolean remove(Object key)
    {
        synchronized (m_map)
        {
            return m_map.remove(key) != null ? true : false;
        }
    }


    /**
     * Removes the provided value from the values list for the provided key.
     *
     * The key will be removed from map if there are no values for it.
     *
     * @param key
     *            The key.
     * @param value
     *            The value.
     * @return True if there were values removed.
     */
    public boolean remove(K key, V value)
    {
        boolean removed = false;

        synchronized (m_map)
        {
            Collection<V> values;

            values = m_map.get(key);
            if (values != null)
            {
                removed = values.remove(value);
                // The key is dropped only when the set becomes empty. This keeps the rule that
                // every key present has at least one value.
                if (removed && values.isEmpty())
                {
                    m_map.remove(key);
                }
            }
        }

        return removed;
    }


    /**
     * Returns an unmodifiable set of the keys contained in this map.
     *
     * @return An unmodifiable set of the keys contained in this map.
     */
    public Set<K> keySet()
    {
        Set<K> keySet;

        synchronized (m_map)
        {
            // This is a snapshot. Keys added or removed afterwards do not show in the returned
            // set.
            keySet = Collections.unmodifiableSet(new HashSet<>(m_map.keySet()));
        }

        return keySet;
    }


    /**
     * Returns true if this map contains no key-value mappings.
     *
     * @return true if this map contains no key-value mappings.
     */
    public boolean isEmpty()
    {
        synchronized (m_map)
        {
            return m_map.isEmpty();
        }
    }

    
    /**
     * Removes all of the mappings.
     */
    public void clear() {
        synchronized (m_map)
        {
        	m_map.clear();
        }
    }
}
