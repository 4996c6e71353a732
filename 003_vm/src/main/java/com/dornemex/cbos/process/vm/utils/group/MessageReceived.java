/*
 * Decodes one received datagram and passes it to the MessageService registered for its command.
 */
package com.dornemex.cbos.process.vm.utils.group;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;

class MessageReceived implements Message {
	private DatagramPacket packet;

	MessageReceived(DatagramPacket packet) {
		this.packet = packet;
	}

	@Override
	public void handle() throws Exception {
		String[] data = getData();
		String serverId = data[0];
		String msgId = data[1];
		String cmd = data[2];
		String msg = data[3];
		MessageService svc = MessageServer.getService(cmd);
		// A command with no registered service is dropped without error.
		if (svc != null) {
			svc.handle(packet.getSocketAddress(), serverId, msgId, msg);
		}
	}

	private String[] getData() throws UnsupportedEncodingException {
		// A split limit of 4 keeps colons inside the body: "id:m1:CMD:a:b" gives id, m1, CMD and
		// "a:b". Fewer than four parts is rejected.
		String[] data = new String(packet.getData(), 0, packet.getLength(), MessageServer.CHARSET).split(MessageServer.SEPERATOR, 4);
		if (data.length != 4) {
			throw new IllegalArgumentException("非法消息。");
		}
		return data;
	}

}
