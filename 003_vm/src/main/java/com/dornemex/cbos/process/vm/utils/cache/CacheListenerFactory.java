/*
 * Chooses the process-wide CacheListener from the "DistributeCachePolicy" property of the
 * "Workflow" configuration item. "none" gives a no-op listener. "multicast", which is also the
 * default when the property is missing, gives the multicast listener. Any other value, or a
 * multicast setup that throws, gives the RPC broadcast listener. The choice is made when the class
 * loads and again on each refresh.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import com.dornemex.util.Configuration;
import com.dornemex.util.ConfigurationItem;

import org.apache.log4j.Logger;

public class CacheListenerFactory {

    private static Logger log = Logger.getLogger(CacheListenerFactory.class);

    private static CacheListener instance = create();

    public static CacheListener getCacheListener() {
        return instance;
    }

    /**
     * Re-reads the configuration and replaces the shared listener; GroupCache asks for the
     * listener on every remove and clear, so it picks up the new one at once.
     */
    public static void refresh() {
        instance = create();
    }

    private static String policy;

    private static MCastListener mcast;

    private static final String MULTICAST = "multicast";

    private static final String RPC = "rpc";

    private static final String NONE = "none";

    private static void readConfig() {
        try {
            ConfigurationItem item = Configuration.getInstance().getConfigItem("Workflow");
            policy = item.getProperty("DistributeCachePolicy");
        } catch (Throwable t) {
            log.error(t);
        }
        // If reading the configuration throws, policy keeps its value from the previous read, so
        // only a first failed read or a missing property falls back to multicast.
        if (policy == null) {
            policy = MULTICAST;
        }
    }

    private static CacheListener create() {
        readConfig();

        if (NONE.equalsIgnoreCase(policy)) {
            return new EmptyListener();
        }

        if (MULTICAST.equalsIgnoreCase(policy)) {
            // The multicast handlers register once per process, so every refresh reuses the first
            // listener.
            try {
                if (mcast == null) {
                    mcast = new MCastListener();
                }
                return mcast;
            } catch (RuntimeException e) {
                e.printStackTrace();
                log.error("error when create MCastListener", e);
                log.warn("CacheListener will use RPCBroadcast instead.");
            }
        }
        // 这里采用默认，如果代码中有未知的policy值均默认采用rpc机制
        return new RPCBroadcastListener();
    }

}
