/*
 * Bounded in-memory cache in which a HashMap points to nodes kept in a DoubleLinkedList in order
 * of use, so the first node is the least recently put or read. Values are held through
 * SoftReference and can be reclaimed by the garbage collector, and a read that finds a cleared
 * reference drops the entry. With a timeout, every put and read stamps its node, and shrink,
 * driven by CacheManager, removes expired nodes from the front. All public methods except
 * getHitted, getTimeout and getName are synchronized.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Cache.
 * 
 */
public final class LocalCache<K, V> implements Cache<K, V> {

    /**
     * Number of get calls that returned a value; halved together with visited.
     */
    private int hitted;

    /**
     * Number of get calls; it starts at 1 so that hittedRate never divides by zero.
     */
    private int visited;

    /**
     * List node holding a cached value.
     * 
     * @see java.lang.ref.SoftReference
     */
    private static class Node<K, V> extends DoubleLinkedNode<Node<K, V>> {
        private static final long serialVersionUID = -7339321303974028670L;

        /**
         * temp reference.
         */
        transient SoftReference<V> obj;

        transient K key;

        /**
         * Last put or read time in milliseconds, set only when timeout is positive; shrink
         * compares it with the deadline.
         */
        transient long time;
    }

    private HashMap<K, Node<K, V>> map;

    private DoubleLinkedList<Node<K, V>> list;

    private int capacity;

    private String name;

    private long timeout;

    public LocalCache(Class<?> ownerClass, int capacity) {
        this(ownerClass, capacity, 0);
    }

    public LocalCache(Class<?> ownerClass, int capacity, int timeout) {
        this(ownerClass.getName(), capacity, timeout);
    }

    /**
     * capacity must be positive. timeout is given in seconds and stored in milliseconds, and 0
     * turns expiry off. Registering with CacheManager makes this cache part of its shrink calls.
     */
    public LocalCache(String name, int capacity, int timeout) {
        if (capacity <= 0) {
            throw new RuntimeException("非法参数， " + "CAHCE容量不可小于0!");
        }
        this.capacity = capacity;
        this.map = new HashMap<K, Node<K, V>>(capacity * 2);
        this.list = new DoubleLinkedList<Node<K, V>>(new Node<K, V>());

        this.name = name;
        this.timeout = timeout * 1000L;
        hitted = 0;
        visited = 1;

        CacheManager.registerCache(this);
    }

    /**
     * 调用get来显示访问次数.
     * 
     * @see #get(Object)
     */
    public synchronized int getVisited() {
        return visited;
    }

    public int getHitted() {
        return hitted;
    }

    public synchronized double hittedRate() {
        return (double) hitted / visited;
    }

    public int getTimeout() {
        return (int) (timeout / 1000);
    }

    private boolean isFull() {
        if (map == null) {
            throw new CacheException.CacheDestroyedException(name);
        }
        return map.size() >= capacity;
    }

    private boolean isEmpty() {
        return map.size() == 0;
    }

    /*
     * returns the replaced or evicted value
     */
    public synchronized V put(K key, V obj) {
        if (map == null) {
            throw new CacheException.CacheDestroyedException(name);
        }
        Node<K, V> node = map.get(key);
        V discard = null;
        // An existing key has its node unlinked and reused. When the cache is full, the first,
        // least recently used node is evicted and reused, so the number of entries stays at
        // capacity.
        if (node != null) {
            discard = discard(node);
        } else {
            if (isFull()) {
                node = list.first();
                discard = discard(node);
            } else {
                node = new Node<K, V>();
            }
        }
        node.key = key;
        node.obj = new SoftReference<V>(obj);
        if (timeout > 0) {
            node.time = System.currentTimeMillis();
        }
        // Pushing to the tail marks the entry as most recently used.
        list.push(node);
        map.put(node.key, node);

        return discard;
    }

    public synchronized int size() {
        if (map == null) {
            throw new CacheException.CacheDestroyedException(name);
        }
        return map.size();
    }

    public synchronized V get(K key) {
        visited++;
        // 对统计量进行限制,否则可能累积溢出,导致计算hittedRate结果错误
        if (visited == 32768) {
            visited >>= 1;
            hitted >>= 1;
        }
        V v = innerGet(key);
        if (v != null) {
            hitted++;
        }
        return v;
    }

    private V innerGet(K key) {
        if (map == null) {
            throw new CacheException.CacheDestroyedException(name);
        }
        Node<K, V> node = map.get(key);
        if (node == null) {
            return null;
        }
        // Moving the node to the tail on each read keeps the list in least recently used order.
        list.poll(node);
        list.push(node);
        if (timeout > 0) {
            node.time = System.currentTimeMillis();
        }
        V v = node.obj.get();
        // The garbage collector cleared the soft reference, so the entry is dropped and the caller
        // sees a miss.
        if (v == null) {
            discard(node);
        }
        return v;
    }

    public synchronized V remove(K key) {
        Node<K, V> node = map.get(key);
        if (node == null) {
            return null;
        }
        return discard(node);
    }

    /**
     * Unlinks the node from both list and map and returns the value it still held, which is null
     * if the reference was already cleared.
     */
    private V discard(Node<K, V> node) {
        V v = node.obj.get();
        list.poll(node);
        map.remove(node.key);
        node.key = null;
        node.obj.clear();
        node.obj = null;
        return v;
    }

    /**
     * Walks from the front and stops at the first node stamped after now minus timeout. Because
     * reads restamp nodes and move them to the tail, the list stays ordered by time. Example: with
     * a timeout of 60 s and now at 100000 ms, the deadline is 40000, so a node stamped 30000 is
     * removed and the walk stops at one stamped 50000.
     */
    public synchronized boolean shrink() {
        if (timeout <= 0) {
            return false;
        }
        final long deadline = System.currentTimeMillis() - timeout;
        boolean discarded = false;
        while (!isEmpty()) {
            Node<K, V> node = list.first();
            if (node.time > deadline) {
                break;
            }
            discard(node);
            discarded = true;
        }
        return discarded;
    }

    /**
     * Changes capacity by inc, positive or negative, refusing any result of 10 or below; entries
     * already above a reduced capacity are not evicted here.
     */
    public synchronized boolean extend(int inc) {
        if (capacity + inc <= 10) {
            return false;
        }
        capacity += inc;
        return true;
    }

    public synchronized void clear() {
        list.clear();
        map.clear();
    }

    public String getName() {
        return name;
    }

    public synchronized boolean exists(K key) {
        return map.containsKey(key);
    }

    /**
     * Returns a copy, so callers can iterate over it without holding the cache's lock.
     */
    public synchronized List<K> keys() {
        ArrayList<K> tmp = new ArrayList(size());
        tmp.addAll(map.keySet());
        return tmp;
    }
}
