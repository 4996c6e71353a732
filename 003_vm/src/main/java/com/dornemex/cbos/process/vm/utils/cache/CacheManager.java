/*
 * Keeps every LocalCache, each of which registers itself in its constructor, so that shrink can
 * drop timed-out entries from all of them in one call.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import java.util.ArrayList;

public final class CacheManager {
    private static ArrayList<LocalCache<?, ?>> caches = new ArrayList<LocalCache<?, ?>>();

    private CacheManager() {
    }

    public static int cacheCount() {
        return caches.size();
    }

    static synchronized void registerCache(LocalCache<?, ?> cache) {
        caches.add(cache);
    }

    static synchronized void unregisterCache(LocalCache<?, ?> cache) {
        caches.remove(cache);
    }

    public static synchronized void shrink() {
        for (LocalCache<?, ?> cache : caches) {
            cache.shrink();
        }
    }
}
