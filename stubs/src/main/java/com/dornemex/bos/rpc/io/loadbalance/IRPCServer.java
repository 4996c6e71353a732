package com.dornemex.bos.rpc.io.loadbalance;

/**
 * Stand-in for a peer RPC server known to the load balancer.
 */
public interface IRPCServer {

	String getUrl();

	boolean connectionFailed();
}
