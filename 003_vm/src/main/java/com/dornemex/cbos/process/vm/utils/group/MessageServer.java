/*
 * Runs a small UDP multicast bus. Each outgoing message is encoded in UTF-8 as
 * serverId:msgId:command:body, capped at MAX_LENGTH bytes, and handed to MessageQueue.SENDER. A
 * daemon thread reads datagrams from the joined group and hands them to MessageQueue.RECEIVER,
 * whose messages look up a MessageService by command. register refuses a second service for the
 * same command. init is lazy and runs only once; send calls it every time, so the receiver thread
 * starts with the first send if it has not started earlier.
 */
package com.dornemex.cbos.process.vm.utils.group;

import com.dornemex.cbos.process.vm.utils.Ref;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.UUID;

public final class MessageServer {
	public static final String SEPERATOR = ":";
	public final static String CHARSET = "UTF-8";

	public static final String MULTICAST_GROUP_IP = "239.75.9.28";
	public static final int MULTICAST_PORT = 38928;
	public static final int MAX_LENGTH = 512;

	private static InetAddress group;

	private static MulticastSocket receiver;

	public static final Ref<String> ID = new Ref<String>(UUID.randomUUID().toString());

	/**
	 * The network interface that joins and sends, e.g. "lo"; the default interface when unset.
	 */
	public static final Ref<String> INTERFACE = new Ref<String>(System.getProperty("cbos.group.interface"));

	public static String getServerId() {
		return ID.get();
	}

	private static boolean inited = false;

	public static boolean inited() {
		return inited;
	}

	public static synchronized void init() {
		// Being synchronized, concurrent first callers start only one receiver socket and thread.
		if (inited)
			return;
		try {
			group = InetAddress.getByName(MULTICAST_GROUP_IP);
			receiver = new MulticastSocket(MULTICAST_PORT);
			// Joins on the named interface when INTERFACE is set, otherwise on the default
			// interface. On any failure it retries on the local host address, then on "localhost".
			try {
				if (INTERFACE.get() != null)
					receiver.joinGroup(new InetSocketAddress(group, MULTICAST_PORT), NetworkInterface.getByName(INTERFACE.get()));
				else
					receiver.joinGroup(group);
			} catch (Throwable t) {
				try {
					InetAddress addr = InetAddress.getLocalHost();
					receiver.setInterface(addr);
					receiver.joinGroup(group);
				} catch (Throwable t1) {
					InetAddress addr = InetAddress.getByName("localhost");
					receiver.setInterface(addr);
					receiver.joinGroup(group);
				}
			}
			msgReceiver = new Thread(new MessageReceiver(), "MSG_RECEIVER");
			msgReceiver.setDaemon(true);
			msgReceiver.start();
			// Set only after the thread starts, so a failure above closes the half-opened socket
			// and leaves init to be retried on the next call.
			inited = true;
		} catch (Exception e) {
			if (receiver != null)
				receiver.close();
			throw new RuntimeException(e);
		}
	}

	public static void send(String command, String message) {
		init();
		String msgId = UUID.randomUUID().toString();
		byte[] msg = constructMessage(command, message, msgId);
		DatagramPacket p = new DatagramPacket(msg, msg.length, group, MULTICAST_PORT);
		MessageQueue.SENDER.get().enqueue(new MessageSending(p));
	}

	private static byte[] constructMessage(String command, String message, String msgId) {
		byte[] msg;
		try {
			msg = (getServerId() + SEPERATOR + msgId + SEPERATOR + command + SEPERATOR + message).getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		// The limit equals the receive buffer size, so a longer datagram would be cut short on
		// receipt.
		if (msg.length > MAX_LENGTH)
			throw new RuntimeException("消息太长，超过了" + MAX_LENGTH + "字节！");
		return msg;
	}

	private static HashMap<String, MessageService> services = new HashMap<String, MessageService>();

	public static final Ref<MessageService> ECHO = new Ref<MessageService>(new MessageService() {
		@Override
		public void handle(SocketAddress host, String serverId, String msgId, String message) {
			// do nothing.
		}
	});

	public static synchronized void register(String command, MessageService svc) {
		if (services.containsKey(command))
			throw new RuntimeException("命令{" + command + "}的处理服务已注册！");

		services.put(command, svc);
	}

	public static synchronized MessageService getService(String command) {
		return services.get(command);
	}

	private static Thread msgReceiver;

	private static class MessageReceiver implements Runnable {

		@Override
		public void run() {
			// Loops until the socket is closed. Any error from receiving, or from a handler run
			// inline by the queue, is swallowed so one bad packet does not stop the thread.
			while (!receiver.isClosed()) {
				try {
					DatagramPacket p = receive();
					Message msg = new MessageReceived(p);
					MessageQueue.RECEIVER.get().enqueue(msg);
				} catch (Throwable e) {
					continue;
				}
			}
		}

	}

	private static DatagramPacket receive() throws IOException {
		byte[] buf = new byte[MAX_LENGTH];
		DatagramPacket p = new DatagramPacket(buf, buf.length);
		receiver.receive(p);
		return p;
	}
}
