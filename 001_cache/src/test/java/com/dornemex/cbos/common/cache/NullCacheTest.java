/*
 * Clears both config sources, then checks that namespaces a and b get one shared NullCache that
 * drops writes, grants locks and still lists both namespaces.
 */
package com.dornemex.cbos.common.cache;

import static org.junit.Assert.*;

import org.junit.Test;

import com.dornemex.cbos.common.cache.impl.NullCache;

/**
 * Without a configured server every namespace gets the shared NullCache.
 */
public class NullCacheTest {

	@Test
	public void unconfiguredCachesAreNull() {
		System.clearProperty("cache.config");
		System.clearProperty(CacheConstants.CBOS_HOME);
		assertFalse(CacheConfigManager.isConfiged());
		Cache a = CacheFactory.getCache("a");
		Cache b = CacheFactory.getCache("b");
		assertTrue(a instanceof NullCache);
		assertSame(a, b);
		a.set("k", "v");
		assertNull(a.get("k"));
		// lock reports success even though nothing is stored.
		assertTrue(a.lock("k", "v"));
		assertTrue(CacheFactory.getNamespaces().containsAll(java.util.Set.of("a", "b")));
	}
}
