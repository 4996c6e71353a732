/*
 * Wraps a non-grouped cache under a namespace and records itself in a static registry keyed by
 * namespace. Reads and puts go straight to the wrapped cache. remove and clear also pass the
 * namespace to the current CacheListener so that other servers drop the same data. Incoming
 * messages look up the target with getCache and act on its local field directly, so applying them
 * sends nothing further.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import java.io.PrintStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GroupCache<V> implements Cache<String, V> {

	Cache<String, V> local;

	private String namespace;

	public GroupCache(String namespace, Cache<String, V> local) {
		check(namespace, local);
		this.local = local;
		this.namespace = namespace;
		// Registering a namespace a second time replaces the earlier instance, after the warning
		// printed by check.
		caches.put(namespace, this);
	}

	private void check(String namespace, Cache<String, V> local) {
		if (local instanceof GroupCache) {
			throw new IllegalArgumentException();
		}
		if (caches.containsKey(namespace)) {
			getOutput().println("WARN::命名空间为{" + namespace + "}的缓存已经注册！");
		}
	}

	public Cache getLocal() {
		return local;
	}

	private PrintStream getOutput() {
		return System.out;
	}

	public V get(String key) {
		return local.get(key);
	}

	public V put(String key, V value) {
		return local.put(key, value);
	}
 
	public V remove(String key) {
		V v = local.remove(key);
		CacheListenerFactory.getCacheListener().remove(namespace, key);
		return v;
	}

	public void clear() {
		local.clear();
		CacheListenerFactory.getCacheListener().clear(namespace);
	}

	public int size() {
		return local.size();
	}

	private static Map<String, GroupCache<?>> caches = new ConcurrentHashMap<String, GroupCache<?>>();

	public static GroupCache<?> getCache(String namespace) {
		return caches.get(namespace);
	}

	public boolean exists(String key) {
		return local.exists(key);
	}
}
