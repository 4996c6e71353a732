/*
 * Carries a Context and lets callers check expiry through ContextTokenExpiredException.
 */
package com.dornemex.cbos.core.framework;

public interface ContextToken {
	
	public Context getContext();
	
	public void checkExpired()throws ContextTokenExpiredException;

}
