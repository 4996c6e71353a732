/*
 * Loader for the local level of DoubleLevelCache: reads the remote cache first, falls back to the
 * wrapped loader when one is present, and stores values remotely in serialized form.
 */
package com.dornemex.cbos.common.cache.mixed;

import com.dornemex.cbos.common.cache.Cache;
import com.dornemex.cbos.common.cache.local.SmartLocalCache;

import com.dornemex.cbos.process.vm.utils.Serialization;

public final class LoaderProxy implements SmartLocalCache.Loader<String, Object> {
	
	private SmartLocalCache.Loader<String, Object> loader;
	
	private Cache remoteCache;
	
	LoaderProxy(SmartLocalCache.Loader<String, Object> loader, Cache remoteCache) {
		this.loader = loader;
		this.remoteCache = remoteCache;
	}

	@Override
	public Object load(String id) {
		Object v = getFromRemoteCache(id);
		if (v == null && loader != null) {
			v = loader.load(id);
			// Writes the freshly loaded value to the remote cache so later local misses find it
			// there; null is skipped.
			putToRemoteCache(id, v);
		}
		return v;
	}
	
	void putToRemoteCache(String id, Object v) {
		if (v != null) {
			try {
				remoteCache.set(id, Serialization.toBytes(v));
			} catch (RuntimeException e) {
				throw new RuntimeException("序列化(" + v + ")失败!", e);
			}
		}
	}
	
	void removeFromRemoteCache(String id) {
		remoteCache.delete(id);
	}
	
	private Object getFromRemoteCache(String id) {
		Object tmp = remoteCache.get(id);
		// String values are returned as stored; anything else is treated as serialized bytes.
		if (tmp instanceof String) {
			return tmp;
		}
		byte[] bytes = (byte[]) tmp;
		try {
			return Serialization.fromBytes(bytes);
		} catch (Exception e) {
			throw new RuntimeException("反序列化失败!", e);
		}
	}

}
