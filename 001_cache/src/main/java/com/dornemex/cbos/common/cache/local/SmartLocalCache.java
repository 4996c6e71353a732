/*
 * Wraps a LocalCache and fills misses through a Loader, letting only one thread load a given key
 * at a time while other keys load in parallel. The loading set both records the keys in flight and
 * is the monitor that waiting threads block on.
 */
package com.dornemex.cbos.common.cache.local;

import java.util.HashSet;

/**
 * 能自动读取数据的缓存实现，该实现缓存对象或数据
 */
public final class SmartLocalCache<K, V> implements LightCache<K, V> {

	private LocalCache<K, V> cache;
	
	private Loader<K, V> loader;
	
	private HashSet<K> loading = new HashSet<K>();
	
	public SmartLocalCache(String name, int capacity, Loader<K, V> loader) {
		cache = new LocalCache<K, V>(name, capacity);
		this.loader = loader;
	}
	
	public SmartLocalCache(Class<?> initiatorClass, int capacity, Loader<K, V> loader) {
		this(initiatorClass.getName(), capacity, loader);
	}
	
	/**
	 * 检查在缓存中的值是否正在加载中
	 * @param id 指定Key
	 * @return 返回加载状态
	 */
	public boolean isLoading(K id) {
		synchronized (loading) {
			return loading.contains(id);
		}
	}
		
	@Override
	public V get(K id) {
		V obj = cache.get(id);
		if (obj != null) return obj;
		boolean interrupted = false;
		try {
			synchronized (loading) {
				for (;loading.contains(id);) {
					try {
						loading.wait();
					} catch (InterruptedException e) {
						interrupted = true;
					}
				}
				loading.add(id);
			}
			// Checks again because the thread that held this key may have just loaded and cached
			// it.
			obj = cache.get(id);
			if (obj != null) return obj;
			obj = loader.load(id);
			// Null results are not cached, so later gets of that key call the loader again.
			if (obj != null) cache.put(id, obj);
		} finally {
			synchronized (loading) {
				loading.remove(id);
				// Wakes all waiters, even those for other keys; each rechecks its own key in the
				// loop above.
				loading.notifyAll();
			}
			// An interrupt while waiting is kept for the caller.
			if (interrupted) Thread.currentThread().interrupt();
		}
		return obj;			
	}
	
	/**
	 * 返回缓存对象数量
	 * @return
	 */
	public int size() {
		return cache.size();
	}
	
	/**
	 * 移除指定key的缓存
	 * @param key
	 */
	@Override
	public V remove(K key) {
		return cache.remove(key);
	}

	@Override
	public V put(K key, V obj) {
		return cache.put(key, obj);
	}
	
	public static interface Loader<K, T> {
		
		public T load(K key);
	}
}
