/*
 * Handler for one command, given the sender's address, server id, message id and body.
 */
package com.dornemex.cbos.process.vm.utils.group;

import java.net.SocketAddress;

public interface MessageService {
	void handle(SocketAddress host, String serverId, String msgId, String message);
}
