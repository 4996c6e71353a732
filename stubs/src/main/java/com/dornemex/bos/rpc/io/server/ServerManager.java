package com.dornemex.bos.rpc.io.server;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the platform's RPC server side: {@link #start(int)} serves calls made through
 * {@code RPCEngine} proxies on a loopback port, one object of each implementation class per server.
 */
public class ServerManager {

	private static final List<IServer> servers = new CopyOnWriteArrayList<IServer>();

	public static IServer[] listServers() {
		return servers.toArray(new IServer[0]);
	}

	/**
	 * Starts an endpoint {@code rpc://127.0.0.1:port} of this process (port 0: any free port) and
	 * returns it.
	 */
	public static Endpoint start(int port) throws IOException {
		Endpoint server = new Endpoint(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		servers.add(server);
		Thread t = new Thread(server, "rpc-server-" + server.getUrl());
		t.setDaemon(true);
		t.start();
		return server;
	}

	public static class Endpoint implements IServer, Runnable {

		private final ServerSocket socket;

		private final Map<String, Object> objects = new ConcurrentHashMap<String, Object>();

		Endpoint(ServerSocket socket) {
			this.socket = socket;
		}

		public String getUrl() {
			return "rpc://127.0.0.1:" + socket.getLocalPort();
		}

		@Override
		public boolean match(String url) {
			return getUrl().equals(url);
		}

		@Override
		public void run() {
			while (!socket.isClosed()) {
				try (Socket s = socket.accept()) {
					ObjectInputStream in = new ObjectInputStream(s.getInputStream());
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					out.writeObject(call((String) in.readObject(), (String) in.readObject(),
							(Class<?>[]) in.readObject(), (Object[]) in.readObject()));
					out.flush();
				} catch (Exception e) {
					// a broken connection ends that call only
				}
			}
		}

		private Object call(String implClass, String name, Class<?>[] types, Object[] args) {
			try {
				Object target = objects.get(implClass);
				if (target == null) {
					target = Class.forName(implClass).getDeclaredConstructor().newInstance();
					objects.put(implClass, target);
				}
				Method method = target.getClass().getMethod(name, types);
				return method.invoke(target, args);
			} catch (InvocationTargetException e) {
				return e.getCause();
			} catch (Exception e) {
				return e;
			}
		}
	}
}
