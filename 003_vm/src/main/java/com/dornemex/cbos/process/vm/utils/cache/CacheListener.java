/*
 * Callbacks that report cache changes per namespace; each implementation either forwards them to
 * other servers or ignores them.
 */
package com.dornemex.cbos.process.vm.utils.cache;

public interface CacheListener {

	void put(String namespace, String key, Object obj);

	void get(String namespace, String key);

	void remove(String namespace, String key);

	void clear(String namespace);
}
