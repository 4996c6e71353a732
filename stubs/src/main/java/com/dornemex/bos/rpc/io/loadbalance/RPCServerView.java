package com.dornemex.bos.rpc.io.loadbalance;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the platform's view of the RPC servers: the peers listed, space- or
 * comma-separated, in the system property {@code rpc.servers} (e.g. {@code rpc://127.0.0.1:7001}).
 */
public class RPCServerView {

	private final IRPCServer[] servers;

	private RPCServerView(IRPCServer[] servers) {
		this.servers = servers;
	}

	/**
	 * The current view, or null when no peers are configured.
	 */
	public static RPCServerView getLast() {
		String list = System.getProperty("rpc.servers", "").trim();
		if (list.isEmpty()) {
			return null;
		}
		String[] urls = list.split("[\\s,]+");
		IRPCServer[] servers = new IRPCServer[urls.length];
		for (int i = 0; i < urls.length; i++) {
			servers[i] = new Peer(urls[i]);
		}
		return new RPCServerView(servers);
	}

	public IRPCServer[] getServers() {
		return servers;
	}

	private static class Peer implements IRPCServer {

		private final String url;

		Peer(String url) {
			this.url = url;
		}

		@Override
		public String getUrl() {
			return url;
		}

		/**
		 * True when the peer does not accept a connection now.
		 */
		@Override
		public boolean connectionFailed() {
			URI uri = URI.create(url);
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(uri.getHost(), uri.getPort()), 1000);
				return false;
			} catch (IOException e) {
				return true;
			}
		}
	}
}
