package com.dornemex.bos.rpc;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.net.URI;

/**
 * Stand-in for the platform's RPC client: a proxy whose calls run on an object of
 * {@code implClass} in the process serving {@code url} (see {@code io.server.ServerManager}).
 */
public class RPCEngine {

	public static Object createRemoteObject(String url, String implClass, Class<?> iface) {
		URI uri = URI.create(url);
		return Proxy.newProxyInstance(iface.getClassLoader(), new Class<?>[] { iface }, (proxy, method, args) -> {
			try (Socket s = new Socket(uri.getHost(), uri.getPort())) {
				ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
				out.writeObject(implClass);
				out.writeObject(method.getName());
				out.writeObject(method.getParameterTypes());
				out.writeObject(args);
				out.flush();
				Object result = new ObjectInputStream(s.getInputStream()).readObject();
				if (result instanceof Throwable) {
					throw (Throwable) result;
				}
				return result;
			}
		});
	}
}
