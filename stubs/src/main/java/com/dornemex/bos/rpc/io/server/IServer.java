package com.dornemex.bos.rpc.io.server;

/**
 * Stand-in for an RPC endpoint of this process.
 */
public interface IServer {

	/**
	 * True when the URL names this endpoint.
	 */
	boolean match(String url);
}
