package com.dornemex.bos.util.rpc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Stand-in for the platform's reflective object factory: looks up and calls plug-in methods.
 */
public class ObjectFactory {

	/**
	 * A public method of the class, declared there or inherited.
	 */
	public static Method getMethod(Class<?> cls, String name, Class<?>[] types) throws NoSuchMethodException {
		return cls.getMethod(name, types);
	}

	/**
	 * Calls the method even where its class is not public (anonymous plug-ins), and rethrows the
	 * method's own exception rather than the reflective wrapper.
	 */
	public static Object invokeRequired(Object target, Method method, Object[] args) throws Exception {
		method.setAccessible(true);
		try {
			return method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof Error) {
				throw (Error) cause;
			}
			throw (Exception) cause;
		}
	}
}
