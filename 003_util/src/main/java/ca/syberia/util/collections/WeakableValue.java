package ca.syberia.util.collections;

/**
 * A stored value in a collection that will set its own key. The method
 * to set the key will be called whenever the value is added to a map
 * with {@link WeakValueHashMap#put(Object, WeakableValue)} or with
 * {@link WeakValueHashMap#get(Object, ca.syberia.util.collections.WeakValueHashMap.ValueConstructor)}
 * with a ValueConstructor, if the ValueConstructor created the object.
 *
 */
public interface WeakableValue<K> {

    /**
     * This should be called when the value is added to a map.
     * 
     * @param key
     *            The key associated with this value.
     */
    void setKey(K key);
}
