package com.dornemex.cbos.process.vm.utils.group;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

class MessageSending implements Message {
	private static DatagramSocket sender;
	static {
		try {
			sender = new DatagramSocket();
		} catch (SocketException e) {
			throw new RuntimeException(e);
		}
	}

	private DatagramPacket packet;

	MessageSending(DatagramPacket packet) {
		this.packet = packet;
	}

	@Override
	public void handle() throws Exception {
		synchronized (sender) {
			sender.send(packet);
		}
	}
}
