/*
 * An in-process Cache over an LRU map, so the least recently used entry is dropped once the map is
 * full. Object keys are stored by toString, so Integer 1 and "1" share one entry, and a null
 * Object key throws. Expiry, timeouts and incr have no effect here.
 */
package com.dornemex.cbos.common.cache.impl;

import com.dornemex.cbos.common.cache.Cache;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.apache.commons.collections4.map.LRUMap;

public class SimpleLocalCache implements Cache {

    private Map<String, Object> map;

    public SimpleLocalCache() {
        // The synchronized wrapper is needed even for reads, because LRUMap reorders entries on
        // get.
        this.map = Collections.synchronizedMap(new LRUMap<String, Object>());
    }

    @Override
    public void set(String key, Object o) {
        map.put(key, o);
    }

    @Override
    public void set(Object key, Object o) {
        map.put(key.toString(), o);
    }

    @Override
    public Object get(String key) {
        return map.get(key);
    }

    @Override
    public Object get(Object key) {
        return map.get(key.toString());
    }

    @Override
    public Object get(String key, long timeout) throws TimeoutException {
        return map.get(key);
    }

    @Override
    public Object get(Object key, long timeout) throws TimeoutException {
        return map.get(key.toString());
    }

    @Override
    public void delete(String key) {
        map.remove(key);
    }

    @Override
    public void delete(Object key) {
        map.remove(key.toString());
    }

    @Override
    public void set(String key, Object o, int expired) {
        map.put(key, o);
    }

    @Override
    public void set(Object key, Object o, int expired) {
        map.put(key.toString(), o);
    }

    @Override
    public void flushAll() {
        map.clear();
    }

    @Override
    public void add(String key, Object o) {
        // The wrapper locks on itself, so holding its monitor makes the check and the put one step
        // against other calls on map.
        synchronized (map) {
            if (!map.containsKey(key)) {
                map.put(key, o);
            }
        }
    }

    @Override
    public void add(Object key, Object o) {
        synchronized (map) {
            if (!map.containsKey(key.toString())) {
                map.put(key.toString(), o);
            }
        }
    }

    @Override
    public boolean lock(String key, Object o) {
        // not mt safe
        return true;
    }

    /**
     * Leaves any stored value unchanged.
     */
    @Override
    public void incr(String key, int by) {

    }
}
