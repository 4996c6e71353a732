/*
 * Forwards cache removals and clears to every other known RPC server by calling a remote invoker
 * on each, one after another. Addresses come from the latest RPCServerView. Those served by this
 * process and those whose connection failed are left out. Invokers are created on first use per
 * URL and kept in a map guarded by this object's lock. An error for one server is logged and the
 * loop continues, so a call may reach only some of the servers.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import com.dornemex.bos.rpc.RPCEngine;
import com.dornemex.bos.rpc.io.loadbalance.IRPCServer;
import com.dornemex.bos.rpc.io.loadbalance.RPCServerView;
import com.dornemex.bos.rpc.io.server.IServer;
import com.dornemex.bos.rpc.io.server.ServerManager;
import com.dornemex.cbos.process.vm.utils.rpcgroup.IRPCInvoker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class RPCBroadcastListener implements CacheListener {

    private static Logger log = Logger.getLogger(RPCBroadcastListener.class);

    private HashMap<String, IRPCInvoker> map;

    public RPCBroadcastListener() {
        map = new HashMap();
    }

    /**
     * Synchronized so that the check and the put are atomic and two broadcasts never build two
     * proxies for the same URL.
     */
    private synchronized IRPCInvoker getInvoker(String url) throws Exception {
        IRPCInvoker invoker = map.get(url);
        if (invoker == null) {
            invoker = createInvoker(url);
            map.put(url, invoker);
        }
        return invoker;
    }

    private IRPCInvoker createInvoker(String url) throws Exception {
        IRPCInvoker invoker = (IRPCInvoker) RPCEngine.createRemoteObject(url,
                "com.dornemex.cbos.process.vm.utils.rpcgroup.RPCInvoker", IRPCInvoker.class);
        return invoker;
    }

    /*
     * 不包含localhost
     */
    private ArrayList getRemoteUrlList() {
        ArrayList result = new ArrayList(4);
        RPCServerView sv = RPCServerView.getLast();
        if (sv == null) {
            return result;
        }
        try {
            IRPCServer[] ss = sv.getServers();
            for (int i = 0; i < ss.length; i++) {
                IRPCServer s = ss[i];
                String url = s.getUrl();
                // A failed server also loses its cached invoker, so a new proxy is built once its
                // connection no longer reports failure.
                if (s.connectionFailed()) {
                    // 远程服务器已经挂了
                    synchronized (this) {
                        map.remove(url);
                    }
                } else if (url != null && !"".equals(url) && !isLocal(url)) {
                    result.add(url);
                }
            }
        } catch (Throwable t) {
            // Errors while reading the view are logged, and the addresses gathered so far are
            // returned, so the broadcast reaches fewer servers instead of throwing.
            log.error("error when getRemoteUrlList", t);
        }
        return result;
    }

    /**
     * An address counts as local when any server registered in ServerManager matches it.
     */
    private static boolean isLocal(String url) {
        IServer[] servers = ServerManager.listServers();
        for (int i = 0; i < servers.length; i++) {
            if (servers[i].match(url)) {
                return true;
            }
        }
        return false;
    }

    public void put(String namespace, String key, Object obj) {
        // ignore
    }

    public void get(String namespace, String key) {
        // ignore
    }

    /**
     * The server list is read again on every call, so servers added or failed since the last call
     * are taken into account.
     */
    public void remove(String namespace, String key) {
        ArrayList urlList = getRemoteUrlList();
        Iterator<String> iter = urlList.iterator();
        while (iter.hasNext()) {
            String url = iter.next();
            try {
                IRPCInvoker invoker = getInvoker(url);
                invoker.removeCache(namespace, key);
            } catch (Throwable t) {
                log.error("removeCache error, url=" + url + ",key=" + key, t);
            }
        }
    }

    public void clear(String namespace) {
        ArrayList urlList = getRemoteUrlList();
        Iterator<String> iter = urlList.iterator();
        while (iter.hasNext()) {
            String url = iter.next();
            try {
                IRPCInvoker invoker = getInvoker(url);
                invoker.clearCache(namespace);
            } catch (Throwable t) {
                log.error("clearCache error, url=" + url, t);
            }
        }
    }

}
