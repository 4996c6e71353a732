/*
 * Runs JUnit checks of group messaging and group caches, two of them against a second JVM started
 * through GroupPeer and driven over its standard streams. The peer's first output line is its RPC
 * URL and server id, and after that each "exists KEY" line sent to it gets one true or false
 * reply. The cache test switches the distribution policy with system properties and
 * CacheListenerFactory.refresh, removes keys here, then polls the peer until it sees the change.
 * Properties set in a test are cleared in finally, and the peer is always stopped there.
 */
package com.dornemex.cbos.process.vm.utils;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.SocketAddress;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import com.dornemex.cbos.process.vm.utils.cache.CacheListenerFactory;
import com.dornemex.cbos.process.vm.utils.cache.EmptyListener;
import com.dornemex.cbos.process.vm.utils.cache.GroupCache;
import com.dornemex.cbos.process.vm.utils.cache.LocalCache;
import com.dornemex.cbos.process.vm.utils.cache.MCastListener;
import com.dornemex.cbos.process.vm.utils.cache.RPCBroadcastListener;
import com.dornemex.cbos.process.vm.utils.group.MessageGroup;
import com.dornemex.cbos.process.vm.utils.group.MessageServer;
import com.dornemex.cbos.process.vm.utils.group.MessageService;

/**
 * Group messaging and group caches, with a second process on the loopback interface.
 */
public class GroupTest {

	/**
	 * Polls the peer up to 50 times, 100 ms apart, so it waits about 5 seconds at most. Each round
	 * writes one request and reads exactly one reply, which keeps requests and replies in step. A
	 * closed peer gives a null line, and parseBoolean reads that as false.
	 */
	static boolean becomes(PrintStream out, BufferedReader in, String key, boolean expected) throws Exception {
		for (int i = 0; i < 50; i++) {
			out.println("exists " + key);
			if (Boolean.parseBoolean(in.readLine()) == expected)
				return true;
			Thread.sleep(100);
		}
		return false;
	}

	@Test
	public void messageServerDeliversToRegisteredService() throws Exception {
		LinkedBlockingQueue<String> received = new LinkedBlockingQueue<String>();
		MessageServer.register("TEST_ECHO", new MessageService() {
			public void handle(SocketAddress host, String serverId, String msgId, String message) {
				received.add(serverId + "/" + message);
			}
		});
		// The message goes to this process's own registered service, so the expected entry carries
		// this process's server id. The timed poll waits up to 5 seconds for the handler to run.
		MessageServer.send("TEST_ECHO", "hello:world");
		assertEquals(MessageServer.getServerId() + "/hello:world", received.poll(5, TimeUnit.SECONDS));

		try {
			// A second service under a command name that is already registered must throw.
			MessageServer.register("TEST_ECHO", MessageServer.ECHO.get());
			fail("duplicate command");
		} catch (RuntimeException expected) {
		}
		// 600 ASCII characters encode to 600 bytes, which is over the 512-byte limit the test
		// expects send to reject.
		char[] big = new char[600];
		Arrays.fill(big, 'x');
		try {
			MessageServer.send("TEST_ECHO", new String(big));
			fail("message over 512 bytes");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void groupCachesReachOtherProcesses() throws Exception {
		Process peer = GroupPeer.start();
		try {
			PrintStream out = new PrintStream(peer.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
			// Index 0 of the peer's "URL serverId" line is the RPC URL.
			String url = in.readLine().split(" ")[0];
			// The name "g" matches the peer's cache, so removals here can reach its copy.
			GroupCache<String> cache = new GroupCache<String>("g", new LocalCache<String, String>("g", 10, 0));

			System.setProperty("Workflow.DistributeCachePolicy", "rpc");
			// RPCServerView.getLast reads this property as the list of peers, so here the peer is
			// the only one.
			System.setProperty("rpc.servers", url);
			CacheListenerFactory.refresh();
			assertTrue(CacheListenerFactory.getCacheListener() instanceof RPCBroadcastListener);
			cache.remove("a");
			assertTrue(becomes(out, in, "a", false));
			assertTrue(becomes(out, in, "b", true));

			System.setProperty("Workflow.DistributeCachePolicy", "multicast");
			CacheListenerFactory.refresh();
			// Refreshing twice in a row must still leave a working multicast listener.
			CacheListenerFactory.refresh();
			assertTrue(CacheListenerFactory.getCacheListener() instanceof MCastListener);
			cache.remove("b");
			assertTrue(becomes(out, in, "b", false));
			assertTrue(becomes(out, in, "c", true));
			cache.clear();
			assertTrue(becomes(out, in, "c", false));

			System.setProperty("Workflow.DistributeCachePolicy", "none");
			CacheListenerFactory.refresh();
			assertTrue(CacheListenerFactory.getCacheListener() instanceof EmptyListener);

			// Multicast must come back after the policy was "none".
			System.setProperty("Workflow.DistributeCachePolicy", "multicast");
			CacheListenerFactory.refresh();
			assertTrue(CacheListenerFactory.getCacheListener() instanceof MCastListener);
		} finally {
			GroupPeer.stop(peer);
			System.clearProperty("Workflow.DistributeCachePolicy");
			System.clearProperty("rpc.servers");
		}
	}

	static boolean isMember(String id) {
		return Arrays.stream(MessageGroup.getMembers()).anyMatch(m -> m.getName().equals(id));
	}

	@Test
	public void membersExpireWithoutHeartbeats() throws Exception {
		MessageGroup.beat();
		Process peer = GroupPeer.start();
		try {
			// Index 1 of the peer's first line is its server id.
			String id = new BufferedReader(new InputStreamReader(peer.getInputStream())).readLine().split(" ")[1];
			for (int i = 0; i < 50 && !isMember(id); i++)
				Thread.sleep(100);
			assertTrue(isMember(id));
			// Only this process keeps beating here, since GroupPeer.main calls beat once. After
			// TIMEOUT.get() rounds of 100 ms, the peer must be gone while this process stays a
			// member.
			for (int i = 0; i < MessageGroup.TIMEOUT.get(); i++) {
				MessageGroup.beat();
				Thread.sleep(100);
			}
			assertFalse(isMember(id));
			assertTrue(isMember(MessageServer.getServerId()));
		} finally {
			GroupPeer.stop(peer);
		}
	}
}
