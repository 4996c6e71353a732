/*
 * Keeps a business object's fields in one insertion-ordered map, where id and tenant id are
 * ordinary entries under fixed keys. The accessors read and write that map directly, and the map
 * views return copies, except keySet.
 */
package com.dornemex.cbos.core.framework.impl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.dornemex.cbos.core.framework.DynaBObject;
import com.dornemex.cbos.core.framework.DynaBean;

/**
 * 业务对象的基类：字段保存在有序的Map中，id与租户ID也是其中的字段。
 */
public abstract class AbstractDynaBObject implements DynaBObject, Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ID = "id";

	public static final String TENANT_ID = "tenantId";

	private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

	/**
	 * The fields other than id and tenant id.
	 */
	@Override
	public Map<String, Object> extended() {
		// Works on a copy, so removing id and tenant id leaves the object's own fields intact.
		Map<String, Object> map = new LinkedHashMap<String, Object>(fields);
		map.remove(ID);
		map.remove(TENANT_ID);
		return map;
	}

	@Override
	public Map<String, Object> toMap() {
		return new LinkedHashMap<String, Object>(fields);
	}

	@Override
	public Object put(String fieldname, Object value) {
		return fields.put(fieldname, value);
	}

	@Override
	public void putAll(DynaBean bean) {
		// Copies every field of the other bean, id and tenant id included, overwriting fields of
		// the same name.
		fields.putAll(bean.toMap());
	}

	@Override
	public void putAll(Map<String, Object> map) {
		fields.putAll(map);
	}

	@Override
	public Object get(String fieldname) {
		return fields.get(fieldname);
	}

	@Override
	public Object removeField(String name) {
		return fields.remove(name);
	}

	@Override
	public boolean containsField(String fieldName) {
		return fields.containsKey(fieldName);
	}

	@Override
	public Set<String> keySet() {
		// Returns the live key view, so removing keys through it removes fields from this object.
		return fields.keySet();
	}

	@Override
	public String getId() {
		// A non-String stored under id through put makes this cast throw ClassCastException.
		return (String) fields.get(ID);
	}

	@Override
	public void setId(String id) {
		fields.put(ID, id);
	}

	@Override
	public String getTenantId() {
		return (String) fields.get(TENANT_ID);
	}

	@Override
	public void setTenantId(String id) {
		fields.put(TENANT_ID, id);
	}
}
