/*
 * Tests the graph layout, local and loading caches, Serialization and MergeUtil, all inside one
 * JVM. The helper act builds an anonymous Activity with a fixed size whose prior ids give the
 * diagram's edges. The cache tests rely on timing: sleeps against a one-second entry lifetime, and
 * loader delays staggered against 50 ms gaps between caller threads.
 */
package com.dornemex.cbos.process.vm.utils;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import com.dornemex.cbos.process.vm.utils.cache.CacheManager;
import com.dornemex.cbos.process.vm.utils.cache.LocalCache;
import com.dornemex.cbos.process.vm.utils.cache.SmartCache;
import com.dornemex.cbos.process.vm.utils.graph.Activity;
import com.dornemex.cbos.process.vm.utils.graph.Diagram;

/**
 * Diagram layout, local and smart caches, serialization and merge.
 */
public class UtilsTest {

	/**
	 * Every activity is 40 wide and 20 high, with no parent or group. Its priors are the ids of
	 * the activities that lead into it. store adds a note containing double quotes, so JSON
	 * escaping can be checked.
	 */
	static Activity act(String id, String... priors) {
		return new Activity() {
			public String getId() {
				return id;
			}

			public String getTitle() {
				return "T" + id;
			}

			public String getParentId() {
				return null;
			}

			public String getGroup() {
				return null;
			}

			public String[] getPriorActIds() {
				return priors;
			}

			public int getHeight() {
				return 20;
			}

			public int getWidth() {
				return 40;
			}

			public void store(Map<String, Object> node) {
				node.put("note", "say \"hi\"");
			}
		};
	}

	@Test
	public void diagramLaysOutActivitiesAsJson() {
		// "a" is prior to both "b" and "c", so the layout must give "a" a smaller y than either.
		Diagram diagram = new Diagram(new Activity[] { act("a"), act("b", "a"), act("c", "a") });
		Map<String, Integer> y = new HashMap<String, Integer>();
		for (com.dornemex.cbos.process.vm.utils.graph.Node n : diagram.getNodes())
			y.put(n.getId(), n.getY());
		assertTrue(y.get("a") < y.get("b"));
		assertTrue(y.get("a") < y.get("c"));
		String json = diagram.toJson();
		// The expected JSON text is "note":"say \"hi\"", with each inner quote escaped by a
		// backslash.
		assertTrue(json, json.contains("\"note\":\"say \\\"hi\\\"\""));
		assertTrue(json, json.contains("\"from\":\"a\""));
		assertTrue(json, json.startsWith("{") && json.endsWith("}"));
	}

	/**
	 * Builds 40 stacked diamonds: a(i) and b(i) both follow d(i-1), and d(i) joins them, giving
	 * 121 activities. The 10-second timeout fails the test if laying out this chain takes too
	 * long.
	 */
	@Test(timeout = 10000)
	public void diagramOfStackedForksAndJoins() {
		List<Activity> acts = new ArrayList<Activity>(List.of(act("d0")));
		for (int i = 1; i <= 40; i++) {
			acts.add(act("a" + i, "d" + (i - 1)));
			acts.add(act("b" + i, "d" + (i - 1)));
			acts.add(act("d" + i, "a" + i, "b" + i));
		}
		List<String> ids = new ArrayList<String>();
		for (com.dornemex.cbos.process.vm.utils.graph.Node n : new Diagram(acts.toArray(new Activity[0])).getNodes())
			ids.add(n.getId());
		// Spot-checks that nodes from the start, the middle and the end are all present.
		assertTrue(ids.containsAll(List.of("d0", "a20", "b40", "d40")));
	}

	@Test
	public void localCacheEvictsAndTimesOut() throws Exception {
		LocalCache<String, String> lru = new LocalCache<String, String>("lru", 2, 0);
		lru.put("a", "1");
		lru.put("b", "2");
		// Reading "a" makes it the more recently used entry, so putting "c" into the two-slot
		// cache must evict "b", whose value "2" put returns.
		lru.get("a");
		assertEquals("2", lru.put("c", "3"));
		assertFalse(lru.exists("b"));
		assertEquals(0.5, lru.hittedRate(), 0.01);

		LocalCache<String, String> timed = new LocalCache<String, String>("timed", 10, 1);
		timed.put("a", "1");
		// With a one-second lifetime, shrinking right away keeps "a". After 1.1 s "a" is dropped,
		// while "b", put just before the second shrink, stays.
		CacheManager.shrink();
		assertTrue(timed.exists("a"));
		Thread.sleep(1100);
		timed.put("b", "2");
		CacheManager.shrink();
		assertFalse(timed.exists("a"));
		assertTrue(timed.exists("b"));
	}

	@Test
	public void smartCacheLoadsMissingValues() {
		AtomicInteger loads = new AtomicInteger();
		// The loader counts its calls, so the assertion on loads proves the second get was served
		// from the cache.
		SmartCache<String, String> cache = new SmartCache<String, String>("smart", 10, 0, key -> {
			loads.incrementAndGet();
			return key + "!";
		});
		assertEquals("x!", cache.get("x"));
		assertEquals("x!", cache.get("x"));
		assertEquals(1, loads.get());
		assertFalse(cache.isLoading("x"));
	}

	@Test
	public void smartCacheLoadsAKeyOnceWhileAnotherKeyFinishes() throws Exception {
		List<String> loaded = new java.util.Vector<String>();
		// The loader for "c" sleeps 800 ms and the one for "d" sleeps 100 ms, and callers start 50
		// ms apart. So the second "c" arrives while the first is still loading, and "d" finishes
		// first. The loaded list must name each key exactly once, "c" first; a Vector takes the
		// concurrent adds.
		SmartCache<String, String> cache = new SmartCache<String, String>("smart-once", 10, 0, key -> {
			loaded.add(key);
			try {
				Thread.sleep("c".equals(key) ? 800 : 100);
			} catch (InterruptedException e) {
			}
			return key + "!";
		});
		List<Thread> callers = new ArrayList<Thread>();
		for (String key : new String[] { "c", "c", "d" }) {
			Thread t = new Thread(() -> assertEquals(key + "!", cache.get(key)));
			t.start();
			callers.add(t);
			Thread.sleep(50);
		}
		for (Thread t : callers)
			t.join();
		assertEquals(List.of("c", "d"), loaded);
	}

	@Test
	public void serializationAndMerge() {
		ArrayList<String> list = new ArrayList<String>(List.of("a"));
		// dup must return an equal list that is a separate object.
		ArrayList<String> copy = Serialization.dup(list);
		assertEquals(list, copy);
		assertNotSame(list, copy);
		assertNull(Serialization.fromBytes(Serialization.toBytes(null)));
		assertEquals(list, Serialization.fromCompressedBytes(Serialization.toCompressedBytes(list)));
		assertTrue(Serialization.dump(new IllegalStateException("boom")).startsWith("boom"));

		Map<String, Object> original = new HashMap<String, Object>();
		original.put("keep", "1");
		original.put("drop", "2");
		original.put("list", new ArrayList<Object>(List.of("a", "b", "c")));
		Map<String, Object> diff = new HashMap<String, Object>();
		// A null value in the diff removes that key. The null element inside the diff's list is
		// dropped, so the merged list is x, y, z.
		diff.put("drop", null);
		diff.put("add", "3");
		diff.put("list", new ArrayList<Object>(java.util.Arrays.asList("x", null, "y", "z")));
		MergeUtil.merge(original, diff);
		assertEquals(Map.of("keep", "1", "add", "3", "list", List.of("x", "y", "z")), original);

		diff.clear();
		// A map over a plain string value is a type mismatch that merge must reject with a
		// RuntimeException.
		diff.put("keep", new HashMap<String, Object>());
		try {
			MergeUtil.merge(original, diff);
			fail("type mismatch");
		} catch (RuntimeException expected) {
		}
	}
}
