package ca.syberia.util.collections;

/**
 * A {@link WeakableValue} that holds another object. It keeps its key, so that
 * the key stays in a weak-keyed map for as long as the value is in use.
 */
public class DelegatingWeakableValue<K, V> implements WeakableValue<K>
{
    private final V m_value;
    private K m_key;

    public DelegatingWeakableValue(V value)
    {
        m_value = value;
    }

    public void setKey(K key)
    {
        m_key = key;
    }

    public V getValue()
    {
        return m_value;
    }
}
