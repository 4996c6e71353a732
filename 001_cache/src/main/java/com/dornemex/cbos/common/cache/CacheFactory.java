/*
 * Hands out one Cache per namespace, memoized in a concurrent map: a memcached-backed CacheImpl
 * when the configuration lists servers, otherwise the shared NullCache.
 */
package com.dornemex.cbos.common.cache;

import com.dornemex.cbos.common.cache.impl.CacheImpl;
import com.dornemex.cbos.common.cache.impl.NullCache;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheFactory {

    private static Logger logger = LoggerFactory.getLogger(CacheFactory.class);

    public static String DEFAULT_NAMESPACE = "";

    private static ConcurrentMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

    public synchronized static Cache getCache() {
        return getCache(DEFAULT_NAMESPACE);
    }

    /**
     * Synchronized so two callers cannot build separate instances for one namespace; the choice is
     * stored, so a namespace that got NullCache keeps it even if configuration appears later.
     */
    public synchronized static Cache getCache(String namespace) {
        Cache cache = caches.get(namespace);
        if (cache == null) {
            if (CacheConfigManager.isConfiged()) {
                cache = new CacheImpl(namespace);
            } else {
                cache = NullCache.getInstance();
                String info = "Use NullCache";
                if (!DEFAULT_NAMESPACE.equals(namespace)) {
                    info += " for namespace " + namespace;
                }
                logger.info(info);
            }
            caches.put(namespace, cache);
        }
        return cache;
    }

    public static Set<String> getNamespaces() {
        // A live view of the map's keys, so it reflects namespaces requested later.
        return caches.keySet();
    }
}
