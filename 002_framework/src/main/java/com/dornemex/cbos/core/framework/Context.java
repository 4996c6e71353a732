/*
 * Read-only view of a caller's user, tenant and network identifiers.
 */
package com.dornemex.cbos.core.framework;

public interface Context {
	
	public String getUserId();
	public String getTenantId();
	public String getNetworkId();
}
