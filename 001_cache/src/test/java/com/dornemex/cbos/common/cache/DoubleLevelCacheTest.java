/*
 * Checks the two-level cache across JVMs: the test starts a copy of itself as a child process with
 * its own DoubleLevelCache over the same memcached. It talks to the child line by line over stdin
 * and stdout, and checks which value the child holds after local writes, direct memcached writes
 * and removals.
 */
package com.dornemex.cbos.common.cache;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dornemex.cbos.common.cache.mixed.DoubleLevelCache;
import com.dornemex.cbos.process.vm.utils.Serialization;

/**
 * A local LRU over memcached; a set or a removal expires the copy another process of the group holds.
 */
public class DoubleLevelCacheTest {

	@BeforeClass
	public static void setUp() throws Exception {
		// Needs a reachable local memcached; configure writes the cache.config that the child
		// process also receives.
		MemcachedCacheTest.configure();
	}

	/**
	 * Asks the other process for its value until it gives the expected one, for 5 s at most.
	 */
	static String peerSees(String expected, PrintStream out, BufferedReader in) throws Exception {
		String seen = null;
		// At most 50 rounds of 100 ms; the last answer is returned even if it never matched, so
		// the caller's assertion shows what the peer held.
		for (int i = 0; i < 50 && !expected.equals(seen); i++) {
			Thread.sleep(100);
			out.println("get");
			seen = in.readLine();
		}
		return seen;
	}

	/**
	 * The other process, for the namespace args[0]: reads the key once, then answers each "get" line with its value.
	 */
	public static void main(String[] args) throws Exception {
		DoubleLevelCache cache = DoubleLevelCache.newInstance(args[0], 10, key -> "loaded");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Each input line, whatever its text, prints the current value; the loop ends when the
		// parent closes the pipe.
		while (in.readLine() != null) {
			System.out.println(cache.get("k"));
		}
	}

	@Test
	public void setAndRemoveExpireOtherProcesses() throws Exception {
		expires("double.");
		expires(CacheFactory.DEFAULT_NAMESPACE);
	}

	@Test
	public void removeIsSeenAtOnce() {
		DoubleLevelCache cache = DoubleLevelCache.newInstance("double.order.", 10);
		for (int i = 0; i < 100; i++) {
			cache.set("k" + i, "v");
			cache.remove("k" + i);
			assertNull(cache.get("k" + i));
		}
	}

	void expires(String namespace) throws Exception {
		DoubleLevelCache cache = DoubleLevelCache.newInstance(namespace, 10, key -> "loaded");
		cache.remove("k");
		assertEquals("loaded", cache.get("k"));
		cache.set("k", "v1");
		assertEquals("v1", cache.get("k"));

		// The child reuses the classpath and the cache.config and cbos.group.interface properties,
		// so it joins the same server and group.
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), "-Dcache.config=" + System.getProperty("cache.config"),
				"-Dcbos.group.interface=" + System.getProperty("cbos.group.interface"), getClass().getName(), namespace);
		pb.redirectError(new File("target/double-level-peer.log"));
		Process peer = pb.start();
		try {
			PrintStream out = new PrintStream(peer.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
			out.println("get");
			assertEquals("v1", in.readLine());
			// A direct memcached write goes around DoubleLevelCache, so the peer is expected to
			// keep its local v1.
			CacheFactory.getCache(namespace).set("k", Serialization.toBytes("v2"));
			out.println("get");
			assertEquals("v1", in.readLine());

			cache.set("k", "v3");
			assertEquals("v3", peerSees("v3", out, in));
			cache.remove("k");
			assertEquals("loaded", peerSees("loaded", out, in));
		} finally {
			peer.destroy();
			// Waits up to 5 s so the child is gone before the next namespace starts its own.
			peer.waitFor(5, TimeUnit.SECONDS);
		}
	}
}
