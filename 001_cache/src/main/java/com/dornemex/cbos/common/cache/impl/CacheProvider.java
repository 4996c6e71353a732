/*
 * Builds the one memcached client that every CacheImpl shares, from the properties
 * CacheConfigManager loads. The static initializer runs on first use of the class, reads the
 * configuration once and logs any failure, in which case getMemcachedClient returns null. Before
 * build, the builder gets the server list, pool size, protocol, an optional reflectively created
 * session locator and an MD5 key provider; the operation timeout is set afterwards on the built
 * client.
 */
package com.dornemex.cbos.common.cache.impl;

import com.dornemex.cbos.common.cache.CacheConfigManager;
import com.dornemex.cbos.common.cache.CacheConstants;
import com.dornemex.cbos.common.utils.Base64Encoder;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.Properties;

import net.rubyeye.xmemcached.HashAlgorithm;
import net.rubyeye.xmemcached.KeyProvider;
import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.MemcachedClientBuilder;
import net.rubyeye.xmemcached.MemcachedSessionLocator;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.command.BinaryCommandFactory;
import net.rubyeye.xmemcached.command.KestrelCommandFactory;
import net.rubyeye.xmemcached.command.TextCommandFactory;
import net.rubyeye.xmemcached.utils.AddrUtil;
import net.rubyeye.xmemcached.utils.Protocol;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheProvider {

    private static Logger logger = LoggerFactory.getLogger(CacheProvider.class);

    private static MemcachedClientBuilder mcb;

    /**
     * Null until init reaches build; assigned before the timeout is parsed, so a bad opTimeout
     * value still leaves a client, running on the library's default timeout.
     */
    private static MemcachedClient mc;

    static {
        try {
            init();
        } catch (Throwable t) {
            logger.error("", t);
        }
    }

    @SuppressWarnings("unchecked")
    private static void init() throws IOException {
        Properties config = CacheConfigManager.getConfig();
        String address = config.getProperty(CacheConstants.SERVERS);
        mcb = new XMemcachedClientBuilder(AddrUtil.getAddresses(address));
        // connectionPoolSize must parse as an int, or the client is never built. If absent, the
        // pool size is 1, which keeps the order of one process's no-reply writes and reads.
        if(config.getProperty(CacheConstants.CONNECTION_POOL_SIZE)!=null){
            mcb.setConnectionPoolSize(Integer.parseInt(config.getProperty(CacheConstants.CONNECTION_POOL_SIZE)));
        }else{
            mcb.setConnectionPoolSize(CacheConstants.DEFAULT_CONNECTION_POOL_SIZE);
        }

        mcb.getConfiguration().setCheckSessionTimeoutInterval(0);
        mcb.getConfiguration().setStatisticsServer(false);
        // Text and Kestrel are matched ignoring case; any other value, or none, selects the binary
        // protocol.
        if (Protocol.Text.toString().equalsIgnoreCase(config.getProperty(CacheConstants.PROTOCOL))) {
            mcb.setCommandFactory(new TextCommandFactory());
        } else if (Protocol.Kestrel.toString().equalsIgnoreCase(config.getProperty(CacheConstants.PROTOCOL))) {
            mcb.setCommandFactory(new KestrelCommandFactory());
        } else {
            mcb.setCommandFactory(new BinaryCommandFactory());
        }
        // The named class must implement MemcachedSessionLocator; with hashAlgorithm it needs a
        // public constructor taking HashAlgorithm, and the enum name must match exactly since
        // Enum.valueOf is case-sensitive. Any failure is logged and the builder's default locator
        // stays.
        if (config.getProperty(CacheConstants.SESSION_LOCATOR) != null) {
            try {
                Class<?> locator = Class.forName(config.getProperty(CacheConstants.SESSION_LOCATOR));
                MemcachedSessionLocator sessionLocator = null;
                if (config.getProperty(CacheConstants.HASH_ALGORITHM) != null) {
                    HashAlgorithm ha = Enum.valueOf(HashAlgorithm.class, config
                            .getProperty(CacheConstants.HASH_ALGORITHM));
                    Constructor<?> ct = locator.getConstructor(new Class[] { HashAlgorithm.class });
                    sessionLocator = (MemcachedSessionLocator) ct.newInstance(new Object[] { ha });
                } else {
                    sessionLocator = (MemcachedSessionLocator) locator.newInstance();
                }
                mcb.setSessionLocator(sessionLocator);
            } catch (Exception e) {
                logger.warn("", e);
            }
        }

        // keys are replaced by the Base64 form of their MD5 digest
        mcb.setKeyProvider(new KeyProvider() {
            @Override
            public String process(String key) {
                // An MD5 digest is 16 bytes, so keys of any length become strings of one fixed
                // length.
                return Base64Encoder.byteArrayToBase64(HashAlgorithm.computeMd5(key));
            }
        });
        mc = mcb.build();
        mc.setSanitizeKeys(true);
        if (config.getProperty(CacheConstants.opTimeout) != null) {
            // Milliseconds; a value that does not parse as a long throws, and the static
            // initializer logs it.
            mc.setOpTimeout(Long.parseLong(config.getProperty(CacheConstants.opTimeout)));
        } else {
            mc.setOpTimeout(CacheConstants.DEFAULT_opTimeout);
        }
    }

    public static MemcachedClient getMemcachedClient() {
        return mc;
    }
}
