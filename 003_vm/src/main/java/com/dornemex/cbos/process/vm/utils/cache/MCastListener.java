/*
 * Sends cache removals and clears to a multicast message group and applies the same messages when
 * they arrive from other servers. Construction starts MessageServer and registers the CACHE_EXPIRE
 * and CACHE_CLEAR handlers. A failure there is logged and rethrown, which lets
 * CacheListenerFactory fall back to RPC. Handlers skip messages carrying this server's own id,
 * find the cache with GroupCache.getCache and act on its local cache, so applying a message sends
 * nothing further. put and get are not forwarded.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import com.dornemex.cbos.process.vm.utils.group.MessageServer;
import com.dornemex.cbos.process.vm.utils.group.MessageService;

import java.net.SocketAddress;

import org.apache.log4j.Logger;

public class MCastListener implements CacheListener {

    private static Logger log = Logger.getLogger(MCastListener.class);

    public MCastListener() {
        init();
    }

    private void init() {
        try {
            MessageServer.init();
            MessageServer.register(CacheExpireSvc.COMMAND, new CacheExpireSvc());
            MessageServer.register(CacheClearSvc.COMMAND, new CacheClearSvc());
        } catch (RuntimeException t) {
            t.printStackTrace();
            log.error("Erro when init multicast group", t);
            throw t;
        }
    }

    /**
     * [缓存同步] - 清空缓存
     */
    private static class CacheClearSvc implements MessageService {

        private static final String COMMAND = "CACHE_CLEAR";

        public void handle(SocketAddress host, String serverId, String msgId, String message) {
            if (MessageServer.getServerId().equals(serverId)) {
                // 自己发送的消息
                return;
            }
            // The message body is the namespace itself; a namespace not registered on this server
            // is ignored.
            String namespace = message;
            GroupCache<?> cache = GroupCache.getCache(namespace);
            if (cache != null) {
                cache.local.clear();
            }
        }
    }

    /**
     * [缓存同步] - 移除指定键
     */
    private static class CacheExpireSvc implements MessageService {

        private static final String COMMAND = "CACHE_EXPIRE";

        public void handle(SocketAddress host, String serverId, String msgId, String message) {
            if (MessageServer.getServerId().equals(serverId)) {
                // 自己发送的消息
                return;
            }
            String[] data = parseMessage(message);
            String namespace = data[0];
            GroupCache<?> cache = GroupCache.getCache(namespace);
            if (cache != null) {
                String key = data[1];
                cache.local.remove(key);
            }
        }

        private static String[] parseMessage(String message) {
            // Splitting only at the first colon lets the key contain colons, so "orders:a:b" gives
            // namespace "orders" and key "a:b"; the namespace itself must contain no colon.
            String[] data = message.split(":", 2);
            if (data.length != 2) {
                throw new IllegalArgumentException("非法消息！");
            }
            return data;
        }
    }

    @Override
    public void put(String namespace, String key, Object obj) {
        // ignore
    }

    @Override
    public void get(String namespace, String key) {
        // ignore
    }

    @Override
    public void remove(String namespace, String key) {
        // Body is namespace, colon, key, matching parseMessage on the receiving side.
        MessageServer.send(CacheExpireSvc.COMMAND, namespace + ":" + key);
    }

    @Override
    public void clear(String namespace) {
        MessageServer.send(CacheClearSvc.COMMAND, namespace);
    }

}
