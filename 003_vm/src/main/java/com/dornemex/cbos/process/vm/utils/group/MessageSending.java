/*
 * Sends one prepared datagram through a single shared DatagramSocket. The socket is created when
 * the class loads and uses the MessageServer.INTERFACE network interface for multicast when that
 * is set.
 */
package com.dornemex.cbos.process.vm.utils.group;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.NetworkInterface;
import java.net.StandardSocketOptions;

class MessageSending implements Message {
	private static DatagramSocket sender;
	static {
		try {
			sender = new DatagramSocket();
			if (MessageServer.INTERFACE.get() != null)
				sender.setOption(StandardSocketOptions.IP_MULTICAST_IF, NetworkInterface.getByName(MessageServer.INTERFACE.get()));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private DatagramPacket packet;

	MessageSending(DatagramPacket packet) {
		this.packet = packet;
	}

	@Override
	public void handle() throws Exception {
		// Locking the shared socket makes sends from concurrent callers go out one at a time.
		synchronized (sender) {
			sender.send(packet);
		}
	}
}
