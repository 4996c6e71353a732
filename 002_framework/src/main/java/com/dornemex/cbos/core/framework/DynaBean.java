/*
 * Name-keyed field container: fields are put, read, removed, tested and listed by string name,
 * copied in bulk from another bean or a map, and exported with toMap.
 */
package com.dornemex.cbos.core.framework;

import java.util.Map;
import java.util.Set;

public interface DynaBean {

	Map<String, Object> extended();

	Map<String, Object> toMap();

	Object put(String fieldname, Object value);

	void putAll(DynaBean bean);

	void putAll(Map<String, Object> map);

	Object get(String fieldname);

	Object removeField(String name);

	boolean containsField(String fieldName);

	Set<String> keySet();

}
