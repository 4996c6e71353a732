/*
 * Checks where CacheConfigManager finds its settings by adding one source at a time, each of
 * higher priority than the last, and checking that init then reports the newest source's servers
 * value. The servlet context is a dynamic proxy whose only real answer is the
 * /WEB-INF/cache.config resource, and the config files are written under a fresh temporary home.
 */
package com.dornemex.cbos.common.cache;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.junit.Test;

/**
 * /WEB-INF/cache.config, then the cache.config property, then CBOS_HOME.
 */
public class CacheConfigManagerTest {

	/**
	 * Creates any missing parent directories first so nested paths under the temporary home can be
	 * written; the file holds a single servers line.
	 */
	static File write(File file, String servers) throws IOException {
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file)) {
			w.write("servers=" + servers + "\n");
		}
		return file;
	}

	static ServletContext webApp(String content) {
		return (ServletContext) Proxy.newProxyInstance(ServletContext.class.getClassLoader(),
				new Class<?>[] { ServletContext.class }, (proxy, method, args) -> {
					// Every other method or resource path returns null, and a null content makes
					// the web resource absent.
					if (method.getName().equals("getResourceAsStream") && args[0].equals("/WEB-INF/cache.config"))
						return content == null ? null : new ByteArrayInputStream(content.getBytes());
					return null;
				});
	}

	@Test
	public void lookupOrder() throws IOException {
		File home = File.createTempFile("cbos", "home");
		// Creating and then deleting a temp file gives a unique path that does not exist yet, so
		// the first init finds no home config.
		home.delete();
		System.clearProperty("cache.config");
		System.setProperty(CacheConstants.CBOS_HOME, home.getPath());

		CacheConfigManager.init(webApp(null));
		assertFalse(CacheConfigManager.isConfiged());

		write(new File(home, "server/properties/cache.config"), "127.0.0.1:9");
		CacheConfigManager.init(webApp(null));
		assertEquals("127.0.0.1:9", CacheConfigManager.getConfig().getProperty("servers"));
		assertTrue(CacheConfigManager.isConfiged());

		File named = write(new File(home, "named.config"), "127.0.0.1:8");
		System.setProperty("cache.config", named.getPath());
		CacheConfigManager.init(webApp(null));
		assertEquals("127.0.0.1:8", CacheConfigManager.getConfig().getProperty("servers"));

		CacheConfigManager.init(webApp("servers=127.0.0.1:7"));
		assertEquals("127.0.0.1:7", CacheConfigManager.getConfig().getProperty("servers"));

		CacheConfigManager.initialize(write(new File(home, "other.config"), "127.0.0.1:6").getPath());
		assertEquals("127.0.0.1:6", CacheConfigManager.getConfig().getProperty("servers"));
	}
}
