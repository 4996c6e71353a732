/*
 * Tenant id accessors, marked with DataAccessListener so runtime reflection can find the type.
 */
package com.dornemex.cbos.core.framework;

@DataAccessListener//数据权限资源类标注
public interface ObjectScope {

	/**
	 * 租户ID，数据操作的基本权限隔离条件，每一条数据都具有此条件
	 * 
	 */
	String getTenantId();
	
	void setTenantId(final String id);
}
