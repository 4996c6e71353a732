package com.dornemex.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Stand-in for the platform's configuration: a properties file named by the system property
 * {@code cbos.config}, with keys {@code Item.property} (e.g. {@code Workflow.DistributeCachePolicy=rpc}).
 * A system property of the same key overrides the file.
 */
public class Configuration {

	private final Properties properties = new Properties();

	public static Configuration getInstance() throws IOException {
		Configuration config = new Configuration();
		String path = System.getProperty("cbos.config");
		if (path != null) {
			try (InputStream in = new FileInputStream(path)) {
				config.properties.load(in);
			}
		}
		return config;
	}

	public ConfigurationItem getConfigItem(String name) {
		return new ConfigurationItem(name, properties);
	}
}
