/*
 * Keys read from the cache properties, the system property names used to find that file, and
 * defaults of one connection and a 1000 ms timeout.
 */
package com.dornemex.cbos.common.cache;

public interface CacheConstants {

    String CBOS_HOME = "CBOS_HOME";

    String CACHE_CONFIG = "cache.config";

    String SERVERS = "servers";
    
    String CONNECTION_POOL_SIZE="connectionPoolSize";
    
    int DEFAULT_CONNECTION_POOL_SIZE=1;

    String PROTOCOL = "protocol";

    String SESSION_LOCATOR = "sessionLocator";

    String HASH_ALGORITHM = "hashAlgorithm";

    String opTimeout = "opTimeout";

    long DEFAULT_opTimeout = 1000;// 1s
}
