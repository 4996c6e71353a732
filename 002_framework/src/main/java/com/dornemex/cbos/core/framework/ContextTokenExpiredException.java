/*
 * Checked exception declared by ContextToken.checkExpired, so each caller of that check must catch
 * or declare it.
 */
package com.dornemex.cbos.core.framework;

public class ContextTokenExpiredException extends Exception {

	private static final long serialVersionUID = 6787320392587297283L;

	public ContextTokenExpiredException(){
		super();
	}
	public ContextTokenExpiredException(String msg){
		super(msg);
	}
}
