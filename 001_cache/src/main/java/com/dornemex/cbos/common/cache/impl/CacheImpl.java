/*
 * Forwards each Cache call to the single memcached client held by CacheProvider, with the
 * namespace string prefixed to the key. Failures are logged and swallowed: reads return null, so
 * an error looks like a cache miss, and writes are no-reply commands whose server-side outcome is
 * never seen. Only the timed reads pass a TimeoutException back to the caller, and lock reports
 * failure as false.
 */
package com.dornemex.cbos.common.cache.impl;

import com.dornemex.cbos.common.cache.Cache;

import java.util.concurrent.TimeoutException;

import net.rubyeye.xmemcached.exception.MemcachedException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheImpl implements Cache {

	private static Logger logger = LoggerFactory.getLogger(CacheImpl.class);

	/**
	 * Joined to each key with no separator, so namespace "ab" with key "c" and namespace "a" with
	 * key "bc" both address "abc"; Object keys go through string concatenation, so a null key
	 * becomes "null".
	 */
	private String namespace;

	public CacheImpl(String namespace) {
		this.namespace = namespace;
	}

	@Override
	public void set(String key, Object o) {
		try {
			// An expiry of 0 stores the value with no expiry.
			CacheProvider.getMemcachedClient().setWithNoReply(namespace + key, 0, o);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public void set(Object key, Object o) {
		try {
			CacheProvider.getMemcachedClient().setWithNoReply(namespace + key, 0, o);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public Object get(String key) {
		try {
			return CacheProvider.getMemcachedClient().get(namespace + key);
		} catch (Exception e) {
			logger.warn("", e);
		}
		return null;
	}

	@Override
	public Object get(Object key) {
		try {
			return CacheProvider.getMemcachedClient().get(namespace + key);
		} catch (Exception e) {
			logger.warn("", e);
		}
		return null;
	}

	@Override
	public Object get(String key, long timeout) throws TimeoutException {
		try {
			return CacheProvider.getMemcachedClient().get(namespace + key, timeout);
		} catch (Exception e) {
			// Rethrown so the caller can tell a slow server from a miss; any other exception is
			// logged and yields null.
			if (e instanceof TimeoutException) {
				throw (TimeoutException) e;
			}
			logger.warn("", e);
		}
		return null;
	}

	@Override
	public Object get(Object key, long timeout) throws TimeoutException {
		try {
			return CacheProvider.getMemcachedClient().get(namespace + key, timeout);
		} catch (Exception e) {
			if (e instanceof TimeoutException) {
				throw (TimeoutException) e;
			}
			logger.warn("", e);
		}
		return null;
	}

	@Override
	public void delete(String key) {
		try {
			CacheProvider.getMemcachedClient().deleteWithNoReply(namespace + key);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public void delete(Object key) {
		try {
			CacheProvider.getMemcachedClient().deleteWithNoReply(namespace + key);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public void set(String key, Object o, int expired) {
		try {
			CacheProvider.getMemcachedClient().setWithNoReply(namespace + key, expired, o);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public void set(Object key, Object o, int expired) {
		try {
			CacheProvider.getMemcachedClient().setWithNoReply(namespace + key, expired, o);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public void flushAll() {
		try {
			// Clears every key on the servers, not only this namespace's keys, since the prefix is
			// not consulted.
			CacheProvider.getMemcachedClient().flushAll();
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public void add(String key, Object o) {
		try {
			CacheProvider.getMemcachedClient().addWithNoReply(namespace + key, 0, o);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}
	
	@Override
	public void add(Object key, Object o) {
		try {
			CacheProvider.getMemcachedClient().addWithNoReply(namespace + key, 0, o);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}

	@Override
	public boolean lock(String key, Object o) {
		try {
			// memcached add succeeds only when the key is absent, so true means this caller took
			// the lock; with expiry 0 the entry stays until deleted.
			return CacheProvider.getMemcachedClient().add(namespace + key, 0, o);
		} catch (TimeoutException e) {
			return false;
		} catch (InterruptedException e) {
			return false;
		} catch (MemcachedException e) {
			return false;
		}
	}

	@Override
	public void incr(String key, int by) {
		try {
			CacheProvider.getMemcachedClient().incrWithNoReply(namespace + key, by);
		} catch (Exception e) {
			logger.warn("", e);
		}
	}
}
