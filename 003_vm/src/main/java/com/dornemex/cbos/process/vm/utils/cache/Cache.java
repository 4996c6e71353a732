/*
 * Key-value cache contract shared by the local, grouped and loading caches in this package.
 */
package com.dornemex.cbos.process.vm.utils.cache;

public interface Cache<K, V> {

    V get(K id);

    V put(K key, V value);

    boolean exists(K key);

    V remove(K key);

    void clear();

    int size();
}
