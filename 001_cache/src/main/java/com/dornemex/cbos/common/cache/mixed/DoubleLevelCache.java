/*
 * Two-level cache per namespace: a SmartLocalCache sits in front of a remote Cache from
 * CacheFactory. LoaderProxy is its loader, so a local miss reads the remote cache and then the
 * optional user loader. Writes and removals update both levels and send the key through
 * ExpiringService, whose handler drops the key from the local level of the instance registered
 * under that namespace. Each namespace can be created once through newInstance.
 */
package com.dornemex.cbos.common.cache.mixed;

import com.dornemex.cbos.common.cache.Cache;
import com.dornemex.cbos.common.cache.CacheFactory;
import com.dornemex.cbos.common.cache.local.SmartLocalCache;
import com.dornemex.cbos.process.vm.utils.group.MessageServer;

import java.util.HashMap;

/**
 * 
 * 二级缓存，提供统一的缓存接口。<br>
 * <ul>
 * <li>1. 本地缓存容量不超过localCapacity，超过时，采用lru替换策略。</li>
 * <li>2. 可以注册远程加载器。</li>
 * <li>3. 远程缓存中的值采用序列化存储。</li>
 * </ul>
 *
 */
public class DoubleLevelCache {
	
	private SmartLocalCache<String, Object> localCache;
	
	private String namespace;
	
	private LoaderProxy loader;
	
	private DoubleLevelCache(String namespace, int localCapacity, SmartLocalCache.Loader<String, Object> loader) {
		Cache remoteCache = CacheFactory.getCache(namespace);
		this.namespace = namespace;
		this.loader = new LoaderProxy(loader, remoteCache);
		this.localCache = new SmartLocalCache<String, Object>(namespace, localCapacity, this.loader);
	}
	
	/**
	 * 从（本地）Cache中取得key对应的值
	 * @param key Cache同名空间中的Key值。非全局key
	 * @return
	 */
	public Object get(String key) {
		return localCache.get(key);
	}
	
	/**
	 * 设置值
	 * @param key Cache同名空间中的key值。非全局key
	 * @param value
	 */
	public void set(String key, Object value) {
		check(key);
		localCache.put(key, value);
		loader.putToRemoteCache(key, value);
		// Sends an expire message for this key; the handler removes only the local copy, so a
		// later get reloads through the remote cache.
		ExpiringService.send(namespace, key);
	}
	
	private static void check(String name) {
		// A newline would break the namespace-newline-key message that ExpiringService splits at
		// its first newline.
		if (name.contains("\n")) {
			throw new RuntimeException("{" + name + "}中有字符{\\n}");
		}
		if (name.length() > 150) {
			throw new RuntimeException("{" + name + "}长度超过了150个字符。");
		}
	}
	
	/**
	 * 移除key值
	 * @param key
	 */
	public void remove(String key) {
		check(key);		
		loader.removeFromRemoteCache(key);
		localCache.remove(key);
		ExpiringService.send(namespace, key);
	}

	/**
	 * 清除缓存中的指定key，仅限用在两级缓存框架内部。外部代码禁止使用这个方法。
	 * @param key
	 */
	void expire(String key) {
		localCache.remove(key);
	}
	
	/**
	 * 创建缓存
	 * @param namespace
	 * @param localCapacity
	 * @return
	 */
	public static DoubleLevelCache newInstance(String namespace, int localCapacity) {
		return newInstance(namespace, localCapacity, null);
	}
	
	/**
	 * 创建缓存
	 * @param namespace
	 * @param localCapacity
	 * @param loader
	 * @return
	 */
	public static DoubleLevelCache newInstance(String namespace, int localCapacity, SmartLocalCache.Loader<String, Object> loader) {
		check(namespace);
		if (caches.containsKey(namespace)) {
			throw new RuntimeException("名称空间{" + namespace + "}已注册！");
		}
		DoubleLevelCache cache = new DoubleLevelCache(namespace, localCapacity, loader);
		// Registration lets ExpiringService find this instance by namespace when an expire message
		// arrives.
		caches.put(namespace, cache);
		return cache;
	}
	
	static DoubleLevelCache getInstance(String namespace) {
		return caches.get(namespace);
	}
	
	private static HashMap<String, DoubleLevelCache> caches = new HashMap<String, DoubleLevelCache>();
	
	static {
		// Runs when the class is first used, so the expire handler is registered before any
		// instance can send.
		MessageServer.init();
		MessageServer.register(ExpiringService.COMMAND, new ExpiringService());
	}
}
