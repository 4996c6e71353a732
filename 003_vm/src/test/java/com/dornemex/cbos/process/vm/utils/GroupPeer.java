package com.dornemex.cbos.process.vm.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.concurrent.TimeUnit;

import com.dornemex.bos.rpc.io.server.ServerManager;
import com.dornemex.cbos.process.vm.utils.cache.CacheListenerFactory;
import com.dornemex.cbos.process.vm.utils.cache.GroupCache;
import com.dornemex.cbos.process.vm.utils.cache.LocalCache;
import com.dornemex.cbos.process.vm.utils.group.MessageGroup;
import com.dornemex.cbos.process.vm.utils.group.MessageServer;

/**
 * Another process of the group, for the tests: a group cache "g" holding a, b and c, an RPC
 * endpoint, and one heartbeat. It prints its RPC URL and server id, then answers each line "exists KEY" with
 * true or false.
 */
public class GroupPeer {

	static Process start() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"),
				"-Dcbos.group.interface=" + System.getProperty("cbos.group.interface"), GroupPeer.class.getName());
		pb.redirectError(ProcessBuilder.Redirect.INHERIT);
		return pb.start();
	}

	static void stop(Process peer) throws InterruptedException {
		peer.destroy();
		peer.waitFor(5, TimeUnit.SECONDS);
	}

	public static void main(String[] args) throws Exception {
		CacheListenerFactory.getCacheListener();
		GroupCache<String> cache = new GroupCache<String>("g", new LocalCache<String, String>("g", 10, 0));
		cache.put("a", "1");
		cache.put("b", "2");
		cache.put("c", "3");
		String url = ServerManager.start(0).getUrl();
		MessageGroup.beat();
		PrintStream out = System.out;
		out.println(url + " " + MessageServer.getServerId());
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			out.println(cache.exists(line.substring("exists ".length())));
		}
	}
}
