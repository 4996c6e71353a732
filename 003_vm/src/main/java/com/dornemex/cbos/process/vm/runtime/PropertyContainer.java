/*
 * Interface for named properties: transient objects stored under a tag, and persistent ones whose
 * value is a string, a string collection or a string map.
 */
package com.dornemex.cbos.process.vm.runtime;

import java.util.Collection;
import java.util.Map;

public interface PropertyContainer {
	public void setTransientProperty(String tag, Object data);

	public Object getTransientProperty(String tag);

	public void setProperty(String name, String value);

	public void setProperty(String name, Collection<String> value);

	public void setProperty(String name, Map<String, String> value);

	public Object getProperty(String name);

	public Map<String, ?> getProperties();
}
