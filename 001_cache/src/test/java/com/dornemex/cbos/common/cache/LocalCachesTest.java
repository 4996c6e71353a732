/*
 * Exercises the in-process caches: LRU eviction in SimpleLocalCache and LocalCache, LocalCache
 * growth and hit sampling, and SmartLocalCache running a single load for callers that ask for the
 * same key at once.
 */
package com.dornemex.cbos.common.cache;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.dornemex.cbos.common.cache.impl.SimpleLocalCache;
import com.dornemex.cbos.common.cache.local.LocalCache;
import com.dornemex.cbos.common.cache.local.SmartLocalCache;

/**
 * The in-process caches.
 */
public class LocalCachesTest {

	@Test
	public void simpleLocalCacheEvictsLeastRecentlyUsed() throws Exception {
		Cache cache = new SimpleLocalCache();
		for (int i = 0; i < 100; i++)
			cache.set("k" + i, i);
		// Reading k0 leaves k1 as the least recently used, so the 101st entry evicts k1, which
		// matches a capacity of 100.
		cache.get("k0");
		cache.set("k100", 100);
		assertEquals(0, cache.get("k0"));
		assertNull(cache.get("k1"));
		// add keeps the value already stored under the key.
		cache.add("k0", "ignored");
		assertEquals(0, cache.get("k0", 10));
		cache.delete("k0");
		assertNull(cache.get((Object) "k0"));
	}

	@Test
	public void localCacheEvictsAndSamplesHits() {
		LocalCache<String, Integer> cache = new LocalCache<String, Integer>("local", 2);
		cache.put("a", 1);
		cache.put("b", 2);
		cache.get("a");
		// Touching a leaves b as the oldest entry, and put returns the value it evicted, here 2.
		assertEquals(Integer.valueOf(2), cache.put("c", 3));
		assertNull(cache.get("b"));
		assertEquals(2, cache.size());

		assertTrue(cache.extend(1));
		assertFalse(cache.extend(0));
		// After extend(1) the capacity is 3, so d fits without eviction and put returns null.
		assertNull(cache.put("d", 4));
		assertEquals(3, cache.size());

		// A full sampling window of misses drives the sampled hit rate to 0.
		for (int i = 0; i < cache.samplingLen(); i++)
			cache.get("missing");
		assertEquals(0.0, cache.hittedRate(), 0.0);
		cache.get("a");
		assertEquals(1, cache.hitted());

		assertEquals(Integer.valueOf(1), cache.remove("a"));
		cache.clear();
		assertEquals(0, cache.size());
	}

	@Test
	public void smartCacheLoadsOnceForConcurrentCallers() throws Exception {
		AtomicInteger loads = new AtomicInteger();
		CountDownLatch started = new CountDownLatch(1);
		SmartLocalCache<String, String> cache = new SmartLocalCache<String, String>("smart", 10, key -> {
			loads.incrementAndGet();
			started.countDown();
			try {
				// The sleep keeps the load running while the other three threads reach get.
				Thread.sleep(200);
			} catch (InterruptedException e) {
			}
			return key.toUpperCase();
		});
		List<Thread> threads = new ArrayList<Thread>();
		List<String> results = new ArrayList<String>();
		for (int i = 0; i < 4; i++) {
			Thread t = new Thread(() -> {
				String v = cache.get("x");
				synchronized (results) {
					results.add(v);
				}
			});
			threads.add(t);
			t.start();
		}
		started.await();
		// started is counted down only inside the loader, so the key is mid-load at this point.
		assertTrue(cache.isLoading("x"));
		for (Thread t : threads)
			t.join();
		assertEquals(1, loads.get());
		assertEquals(List.of("X", "X", "X", "X"), results);
		assertFalse(cache.isLoading("x"));
	}
}
