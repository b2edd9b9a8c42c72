package ca.syberia.util.collections;

/**
 * A key and its value, as a {@link WeakValueHashMap.ValueConstructor} makes them.
 */
public class KeyWeakableValuePair<K, V extends WeakableValue<K>>
{
    private final K m_key;
    private final V m_value;

    public KeyWeakableValuePair(K key, V value)
    {
        m_key = key;
        m_value = value;
    }

    public K getKey()
    {
        return m_key;
    }

    public V getValue()
    {
        return m_value;
    }
}
