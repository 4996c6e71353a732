package com.dornemex.util;

import java.util.Properties;

/**
 * Stand-in for one named section of the platform's configuration (see {@link Configuration}).
 */
public class ConfigurationItem {

	private final String name;

	private final Properties properties;

	ConfigurationItem(String name, Properties properties) {
		this.name = name;
		this.properties = properties;
	}

	public String getProperty(String key) {
		String qualified = name + "." + key;
		return System.getProperty(qualified, properties.getProperty(qualified));
	}
}
