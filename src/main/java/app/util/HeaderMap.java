package app.util;

import java.util.List;
import java.util.Set;

/**
 * A map that keeps several values under one key, as HTTP headers do.
 */
public interface HeaderMap<K, V> {
    void add(K key, V value);

    void set(K key, V value);

    List<V> getValues(K key);

    Set<K> keySet();
}
