/*
 * Loading cache: get returns the wrapped cache's value, or on a miss calls the Loader and stores
 * what it returns. A set of keys under load, guarded by this object's monitor, makes concurrent
 * misses on one key wait, up to five seconds, for the first loader and then reuse its stored
 * value. Other operations pass straight to the wrapped cache.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import java.util.HashSet;

public final class SmartCache<K, V> implements Cache<K, V> {

    private Cache<K, V> cache;

    private Loader<K, V> loader;

    private HashSet<K> loading = new HashSet();

    public SmartCache(Class<?> initiatorClass, int capacity, int timeout, Loader<K, V> loader) {
        this(initiatorClass.getName(), capacity, timeout, loader);
    }

    public SmartCache(Cache<K, V> cache, Loader<K, V> loader) {
        this.cache = cache;
        this.loader = loader;
    }

    public SmartCache(String name, int capacity, int timeout, Loader<K, V> loader) {
        this.cache = new LocalCache<K, V>(name, capacity, timeout);
        this.loader = loader;
    }

    public SmartCache(Class<?> initiatorClass, int capacity, Loader<K, V> loader) {
        this(initiatorClass, capacity, 0, loader);
    }

    /**
     * 判断指定的对象对应缓存是否正在加载
     * 
     * @param id
     *            缓存主键
     * @return 如果正在加载则返回true
     */
    public synchronized boolean isLoading(K id) {
        return loading.contains(id);
    }

    public V get(K id) {
        V obj = cache.get(id);
        if (obj != null) {
            return obj;
        }

        return load(id);
    }

    /**
     * The second lookup after lock catches a value stored by a loader that finished while this
     * thread was waiting.
     */
    private V load(K id) {
        try {
            lock(id);
            V obj = cache.get(id);
            if (obj == null) {
                obj = loader.load(id);
                obj = put2cache(id, obj);
            }
            return obj;
        } finally {
            release(id);
        }
    }

    /**
     * If another thread stored a value meanwhile, that value is kept and returned, so concurrent
     * callers share one instance.
     */
    private synchronized V put2cache(K id, V obj) {
        V old = cache.get(id);
        if (old == null) {
            cache.put(id, obj);
        } else {
            obj = old;
        }
        return obj;
    }

    /**
     * Runs in a finally block, so a loader that throws still frees the key; notifyAll wakes every
     * waiter, and each one rechecks its own key.
     */
    private synchronized void release(K id) {
        loading.remove(id);
        notifyAll();
    }

    /**
     * Waits while the key is being loaded, at most 5 seconds in all; then marks it loading and
     * goes on.
     */
    private synchronized void lock(K id) {
        // After a timeout or an interrupt the key is marked loading anyway and this thread loads
        // too; if the first loader takes 8 seconds, a second caller waits 5 and then loads in
        // parallel.
        long until = System.currentTimeMillis() + 5000;
        for (long left = 5000; loading.contains(id) && left > 0; left = until - System.currentTimeMillis()) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                break; // try to load myself.
            }
        }
        loading.add(id);
    }

    public int size() {
        return cache.size();
    }

    public V remove(K key) {
        return cache.remove(key);
    }

    public void clear() {
        cache.clear();
    }

    public V put(K key, V value) {
        return cache.put(key, value);
    }

    public boolean exists(K key) {
        return cache.exists(key);
    }

    /**
     * Supplies the value for a missed key; it is called outside the monitor, so loads for
     * different keys can run at the same time.
     */
    public interface Loader<K, T> {

        T load(K id);
    }
}
