/*
 * Keeps named properties that are strings, string collections, sets or string maps, and writes
 * them to or reads them from a "properties" XML element. A separate transient map holds any
 * object, in memory only. On save each value gets a type attribute, and restore rebuilds the value
 * from that attribute, with elements turned into strings by toString. A null properties map stands
 * for no properties at all.
 */
package com.dornemex.cbos.process.vm.internal.r;

import com.dornemex.cbos.process.vm.runtime.PropertyContainer;
import com.dornemex.cbos.process.vm.utils.XmlUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PropertyContainerImpl implements PropertyContainer {

	/**
	 * Null until the first set or a restore that finds a properties element; this is the map saved
	 * to XML.
	 */
	private HashMap<String, Object> properties;
	/**
	 * Created on first setTransientProperty and never written to XML.
	 */
	private HashMap<String, Object> transientProperties;
	
	void restoreProperties(Element e) {
		Element container = XmlUtil.getChild(e, "properties");
		// A missing container leaves current properties untouched; a present one replaces the
		// whole map.
		if(container == null) {
			return;
		}
		
		Collection<Element> properties = XmlUtil.getChildren(container, "item");
		// Capacity is twice the item count, so 6 items give 12.
		this.properties = new HashMap<String, Object>(properties.size() << 1);

		for(Element property : properties) {
			String key = property.getAttribute("key");
			String type = property.getAttribute("type");

			// No type attribute means a plain string value; an item with an unrecognised type is
			// skipped.
			if(type.length() == 0) {
				this.properties.put(key, property.getAttribute("value"));
			} else if(type.equals("collection")) {
				ArrayList<String> list = restoreCollection(property);
				this.properties.put(key, list);
			} else if(type.equals("set")) {
				HashSet<String> list = restoreSet(property);
				this.properties.put(key, list);
			} else if(type.equals("map")) {
				HashMap<String, String> map = restoreMap(property);
				this.properties.put(key, map);
			}
		}
	}

	private HashMap<String, String> restoreMap(Element property) {
		Collection<Element> values = XmlUtil.getChildren(property, "entry");
		HashMap<String, String> map = new HashMap<String, String>(values.size() << 1);
		for(Element entry : values) {
			String key = entry.getAttribute("key");
			String value = entry.getAttribute("value");
			map.put(key, value);
		}
		return map;
	}

	private ArrayList<String> restoreCollection(Element property) {
		Collection<Element> values = XmlUtil.getChildren(property, "value");
		ArrayList<String> list = new ArrayList<String>(values.size());
		for(Element value : values) {
			list.add(value.getTextContent());
		}
		return list;
	}

	private HashSet<String> restoreSet(Element property) {
		Collection<Element> values = XmlUtil.getChildren(property, "value");
		HashSet<String> list = new HashSet<String>(values.size() * 2);
		for(Element value : values) {
			list.add(value.getTextContent());
		}
		return list;
	}

	void saveProperties(Element e) {
		// Nothing is written when no property was ever set, so a later restore leaves the map
		// null.
		if(this.properties == null) return;

		Document doc = e.getOwnerDocument();
		Element properties = doc.createElement("properties");
		e.appendChild(properties);
		
		for(Map.Entry<String, Object>entry : this.properties.entrySet()) {
			Element item = doc.createElement("item");
			properties.appendChild(item);
			item.setAttribute("key", entry.getKey());

			Object v = entry.getValue();
			// Set is tested before Collection because a set is also a collection and must keep its
			// "set" tag; values of any other type are not written.
			if(v instanceof String) {
				item.setAttribute("value", v.toString());
			} else if(v instanceof Set) {
				item.setAttribute("type", "set");
				saveCollection(doc, item, v);
			} else if(v instanceof Collection) {
				item.setAttribute("type", "collection");
				saveCollection(doc, item, v);
			} else if(v instanceof Map) {
				item.setAttribute("type", "map");
				saveMap(doc, item, v);
			}
		}
	}

	private void saveMap(Document doc, Element item, Object v) {
		for(Map.Entry<?, ?> entry : ((Map<?, ?>)v).entrySet()) {
			Element value = doc.createElement("entry");
			item.appendChild(value);
			// Keys and values go through toString, so the restored map holds strings whatever the
			// original types were.
			value.setAttribute("key", entry.getKey().toString());
			value.setAttribute("value", entry.getValue().toString());
		}
	}

	private void saveCollection(Document doc, Element item, Object v) {
		for(Object o : (Collection<?>)v) {
			Element value = doc.createElement("value");
			item.appendChild(value);
			value.setTextContent(o.toString());
		}
	}

	@Override
	public final Object getProperty(String name) {
		if(properties == null) return null;
		
		// Returns the stored object itself, so a collection obtained here can be changed in place,
		// as the breakpoint sets in FlowContextImpl are.
		return properties.get(name);
	}

	@Override
	public final void setProperty(String name, String value) {
		// A null value removes the key instead of storing null; the two overloads below do the
		// same.
		if(value == null) {
			if(properties != null) {
				properties.remove(name);
			}
			return;
		}
		
		initProperties();
		properties.put(name, value);
	}
	
	@Override
	public final void setProperty(String name, Collection<String> values) {
		if(values == null) {
			if(properties != null) {
				properties.remove(name);
			}
			return;
		}
		
		initProperties();
		properties.put(name, values);
	}
	
	/**
	 * 获取临时属性。临时属性只保存在内存中，不会被保存到xml中。
	 */
	@Override
	public Object getTransientProperty(String name) {
		if(transientProperties == null) {
			return null;
		}
		return transientProperties.get(name);
	}
	
	/**
	 * 设置临时属性。临时属性只保存在内存中，不会被保存到xml中。
	 */
	@Override
	public void setTransientProperty(String name, Object value) {
		if(transientProperties == null) {
			transientProperties = new HashMap<String, Object>();
		}
		transientProperties.put(name, value);
	}

	@Override
	public void setProperty(String name, Map<String, String> values) {
		if(values == null) {
			if(properties != null) {
				properties.remove(name);
			}
			return;
		}
		
		initProperties();
		properties.put(name, values);
	}

	private void initProperties() {
		if(properties == null) {
			properties = new HashMap<String, Object>();
		}
	}

	@Override
	public Map<String, ?> getProperties() {
		if(properties == null) {
			return new HashMap<String, Object>(1);
		}
		// HashMap.clone is shallow: adding or removing keys on the result leaves this container
		// alone, but collection values are shared with it.
		return (Map<String, ?>)properties.clone();
	}
}
