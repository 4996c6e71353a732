/*
 * Contract shared by the memcached-backed, no-op and in-process caches: store, fetch, remove and
 * add values by String or Object key, with optional expiry, timed reads, a set-if-absent lock and
 * counter increment.
 */
package com.dornemex.cbos.common.cache;

import java.util.concurrent.TimeoutException;

public interface Cache {

    void set(String key, Object o);

    void set(Object key, Object o);

    Object get(String key);

    Object get(Object key);

    Object get(String key, long timeout) throws TimeoutException;

    Object get(Object key, long timeout) throws TimeoutException;

    void delete(String key);

    void delete(Object key);

    void set(String key, Object o, int expired);

    void set(Object key, Object o, int expired);

    void flushAll();

    void add(String key, Object o);

    void add(Object key, Object o);
    
    boolean lock(String key, Object o);
    
    void incr(String key, int by);
}
