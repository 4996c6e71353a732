package com.dornemex.cbos.common.cache.local;

public interface LightCache<K, V> {

	/**
	 * 设置缓存值
	 * @param key
	 * @param obj
	 */
	V put(K key, V obj);
	
	/**
	 * 获取已缓存值
	 * @param key
	 * @return
	 */
	V get(K key);
	
	/**
	 * 丢弃已缓存值
	 * @param key
	 */
	V remove(K key);
	
}
