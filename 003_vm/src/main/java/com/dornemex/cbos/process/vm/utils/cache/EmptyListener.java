/*
 * Listener for the "none" policy: every callback does nothing, so removals and clears stay on this
 * server.
 */
package com.dornemex.cbos.process.vm.utils.cache;

public class EmptyListener implements CacheListener {

	public void put(String namespace, String key, Object obj) {
		// ignore
	}

	public void get(String namespace, String key) {
		// ignore
	}

	public void remove(String namespace, String key) {
		// ignore
	}

	public void clear(String namespace) {
		// ignore
	}
}
