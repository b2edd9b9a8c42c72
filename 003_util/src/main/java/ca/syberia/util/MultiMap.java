package ca.syberia.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * A map that holds any number of values for each key, in the order they were put.
 */
public class MultiMap
{
    private final Map m_map = new HashMap();

    /** Adds a value to those of the key. */
    public void put(Object key, Object value)
    {
        List values = (List) m_map.get(key);
        if (values == null)
        {
            values = new LinkedList();
            m_map.put(key, values);
        }
        values.add(value);
    }

    /** @return the values of the key; an empty Iterator, never null, if it has none */
    public Iterator get(Object key)
    {
        List values = (List) m_map.get(key);
        return (values == null) ? Collections.EMPTY_LIST.iterator() : values.iterator();
    }
}
