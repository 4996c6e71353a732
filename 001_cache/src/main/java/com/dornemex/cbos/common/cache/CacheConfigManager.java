/*
 * Locates and loads the cache properties and reports whether a server list is present, which
 * CacheFactory uses to choose a real or no-op cache. init searches the web app's WEB-INF
 * directory, then a path given by the cache.config system property, then the server/properties
 * folder under CBOS_HOME; initialize loads an explicit path instead. Both record the result in
 * static fields and set init. The lazy accessors call init(null) only when neither has run, so a
 * lookup made through them has no servlet context and skips WEB-INF.
 */
package com.dornemex.cbos.common.cache;

import com.dornemex.cbos.common.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import javax.servlet.ServletContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CacheConfigManager {

    private static Logger LOGGER = LoggerFactory.getLogger(CacheConfigManager.class);

    /**
     * Set on every exit of init and initialize, failures included, so the accessors do not retry a
     * lookup that found nothing.
     */
    private static boolean init = false;

    private static boolean isConfiged = false;

    /**
     * Stays null when init returns before loading, so getConfig can return null.
     */
    private static Properties config;

    public static void init(final ServletContext context) {
        InputStream is = null;
        if (context != null) {
            is = context.getResourceAsStream("/WEB-INF/" + CacheConstants.CACHE_CONFIG);
            if (is == null) {
                String url = "/WEB-INF/";
                try {
                    URL ur = context.getResource("/WEB-INF/");
                    if (ur != null) {
                        url = ur.toString();
                    }
                } catch (MalformedURLException e) {
                    LOGGER.warn("", e);
                }
                LOGGER.warn("Can't find " + CacheConstants.CACHE_CONFIG + " in " + url);
            }
        }
        // Reached with no context or no resource; a cache.config system property names a file
        // directly, otherwise the CBOS_HOME layout is tried, and each missing piece ends the
        // search with isConfiged left false.
        if (is == null) {
            String cacheConfig = System.getProperty(CacheConstants.CACHE_CONFIG);
            if (cacheConfig == null) {
                String home = System.getProperty(CacheConstants.CBOS_HOME);
                if (home == null) {
                    LOGGER.warn("Can't get " + CacheConstants.CBOS_HOME + " system property!");
                    init = true;
                    return;
                }
                File file = new File(home + "/server/properties/" + CacheConstants.CACHE_CONFIG);
                if (!file.exists()) {
                    LOGGER.warn(file + " not exist!");
                    init = true;
                    return;
                }
                cacheConfig = file.getAbsolutePath();
            } else {
				if (!new File(cacheConfig).exists()) {
					LOGGER.error(cacheConfig + " not exist!");
					init = true;
					return;
				}
			}
			try {
            is = new FileInputStream(cacheConfig);
            } catch (Exception e) {
            	LOGGER.error("", e);
            }
        }
        // If opening the file failed, is is still null here, and the load error is caught and
        // logged, leaving an empty config.
        config = new Properties();
        try (InputStream in = is) {
            config.load(in);
            String address = config.getProperty(CacheConstants.SERVERS);
            if (!StringUtils.isEmpty(address)) {
                isConfiged = true;
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
        init = true;
    }
    
    public static void initialize(String cacheConfigPath){
        File cacheConfigFile = new File(cacheConfigPath);
        if (!cacheConfigFile.exists()) {
            init = true;
            LOGGER.error(cacheConfigPath + " not exist!");
            return;
        }
        // A missing file returns above and leaves config as it was before this call.
        try (InputStream inputStream = new FileInputStream(cacheConfigPath)) {
            config = new Properties();
            config.load(inputStream);
            String address = config.getProperty(CacheConstants.SERVERS);
            if (!StringUtils.isEmpty(address)) {
                isConfiged = true;
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }finally{
            init = true;
        }
    }

    public static boolean isConfiged() {
        if (!init) {
            init(null);
        }
        return isConfiged;
    }

    public static Properties getConfig() {
        if (!init) {
            init(null);
        }
        return config;
    }
}
