package com.dornemex.cbos.common.cache;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.Socket;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dornemex.cbos.common.cache.impl.CacheImpl;

/**
 * A cache.config whose servers point at the memcached of this machine (127.0.0.1:11211).
 */
public class MemcachedCacheTest {

	/**
	 * Writes a cache.config for the local memcached and names it in the system property.
	 */
	static void configure() throws IOException {
		try (Socket s = new Socket("127.0.0.1", 11211)) {
			// memcached is reachable
		}
		File config = File.createTempFile("cache", ".config");
		config.deleteOnExit();
		try (FileWriter w = new FileWriter(config)) {
			w.write("servers=127.0.0.1:11211\n");
		}
		System.setProperty("cache.config", config.getAbsolutePath());
	}

	@BeforeClass
	public static void setUp() throws IOException {
		configure();
	}

	@Test
	public void valuesReachTheServer() throws Exception {
		Cache cache = CacheFactory.getCache("memcached.");
		assertTrue(cache instanceof CacheImpl);
		assertSame(cache, CacheFactory.getCache("memcached."));

		cache.set("k", "v");
		cache.set("n", 5, 60);
		assertEquals("v", cache.get("k", 1000));
		assertEquals(5, cache.get("n"));
		assertNull(CacheFactory.getCache("other.").get("k"));

		cache.delete("k");
		assertNull(cache.get("k"));

		cache.add("a", "first");
		cache.add("a", "second");
		assertEquals("first", cache.get("a"));

		assertTrue(cache.lock("l", "x"));
		assertFalse(cache.lock("l", "y"));

		cache.set("count", "10");
		cache.incr("count", 5);
		assertEquals("15", cache.get("count"));

		cache.flushAll();
		assertNull(cache.get("a"));
	}

	/**
	 * A write followed at once by a read or delete keeps its order with the default pool.
	 */
	@Test
	public void operationsKeepTheirOrder() throws Exception {
		Cache cache = CacheFactory.getCache("memcached.order.");
		for (int i = 0; i < 200; i++) {
			String key = "k" + i;
			cache.set(key, "old");
			assertEquals("old", cache.get(key));
			cache.set(key, "new");
			assertEquals("new", cache.get(key));
			cache.delete(key);
			assertNull(cache.get(key));
		}
	}
}
