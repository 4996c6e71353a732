/*
 * A do-nothing Cache used when no server list is configured: writes are discarded, every read
 * returns null as a miss, and lock always returns true. One instance exists, created eagerly and
 * handed out by getInstance.
 */
package com.dornemex.cbos.common.cache.impl;

import com.dornemex.cbos.common.cache.Cache;

import java.util.concurrent.TimeoutException;

public class NullCache implements Cache {

    private static NullCache instance = new NullCache();

    private NullCache() {
    }

    public static NullCache getInstance() {
        return instance;
    }

    @Override
    public void set(String key, Object o) {
    }

    @Override
    public void set(Object key, Object o) {

    }

    @Override
    public Object get(String key) {
        return null;
    }

    @Override
    public Object get(Object key) {
        return null;
    }

    /**
     * Never throws TimeoutException despite the declaration.
     */
    @Override
    public Object get(String key, long timeout) throws TimeoutException {
        return null;
    }

    @Override
    public Object get(Object key, long timeout) throws TimeoutException {
        return null;
    }

    @Override
    public void delete(String key) {
    }

    @Override
    public void delete(Object key) {

    }

    @Override
    public void set(String key, Object o, int expired) {
    }

    @Override
    public void set(Object key, Object o, int expired) {

    }

    @Override
    public void flushAll() {
    }

    @Override
    public void add(String key, Object o) {
    }

    @Override
    public void add(Object key, Object o) {

    }

    @Override
    public boolean lock(String key, Object o) {
        // Always granted, so code guarded by lock keeps running when caching is off, though no
        // exclusion between callers is provided.
        return true;
    }

    @Override
    public void incr(String key, int by) {

    }
}
