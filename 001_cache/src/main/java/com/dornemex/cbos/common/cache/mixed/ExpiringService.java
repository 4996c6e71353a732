/*
 * Encodes an expire message as namespace, newline, key. On receipt it drops that key from the
 * local level of the DoubleLevelCache registered under the namespace.
 */
package com.dornemex.cbos.common.cache.mixed;

import com.dornemex.cbos.process.vm.utils.group.MessageServer;
import com.dornemex.cbos.process.vm.utils.group.MessageService;

import java.net.SocketAddress;

class ExpiringService implements MessageService {
	
	final static String COMMAND = "CE";
	
	static final char SEPERATOR = '\n';

	@Override
	public void handle(SocketAddress host, String serverId, String msgId, String message) {
		int i = message.indexOf(SEPERATOR);
		// Messages without a separator, or for an unregistered namespace, are ignored.
		if (i >= 0) {
			String namespace = message.substring(0, i);
			DoubleLevelCache cache = DoubleLevelCache.getInstance(namespace);
			if (cache != null) {
				String key = message.substring(i + 1);
				cache.expire(key);
			}
		}
	}
	
	static void send(String namespace, String key) {
		String message = namespace + SEPERATOR + key;
		MessageServer.send(COMMAND, message);
	}
}
