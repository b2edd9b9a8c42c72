package ca.syberia.util.collections;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A map that counts how its values were found: looked up, created for a
 * missing key, or created again for a value that was gone.
 */
public class MapWithStats<K, V>
{
    private final Map<K, V> m_map;
    private long m_gets;
    private long m_created;
    private long m_missed;

    public MapWithStats(Map<K, V> map)
    {
        m_map = map;
    }

    public V get(K key)
    {
        m_gets++;
        return m_map.get(key);
    }

    public V put(K key, V value)
    {
        return m_map.put(key, value);
    }

    public V remove(K key)
    {
        return m_map.remove(key);
    }

    public Collection<V> values()
    {
        return m_map.values();
    }

    public int size()
    {
        return m_map.size();
    }

    public void clear()
    {
        m_map.clear();
    }

    /** Counts a value created for a key that was not in the map. */
    public void created()
    {
        m_created++;
    }

    /** Counts a value created again for a key whose value was gone. */
    public void missed()
    {
        m_missed++;
    }

    public String getStats()
    {
        return "size " + size() + ", gets " + m_gets + ", created " + m_created + ", missed " + m_missed;
    }

    public Map<String, String> getStatistics()
    {
        Map<String, String> statistics = new LinkedHashMap<String, String>();
        statistics.put("size", String.valueOf(size()));
        statistics.put("gets", String.valueOf(m_gets));
        statistics.put("created", String.valueOf(m_created));
        statistics.put("missed", String.valueOf(m_missed));
        return statistics;
    }
}
