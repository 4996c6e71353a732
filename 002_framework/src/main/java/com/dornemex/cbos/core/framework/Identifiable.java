/*
 * Getter and setter for a string identifier shared by business objects and types.
 */
package com.dornemex.cbos.core.framework;

public interface Identifiable {

	String getId();

	void setId(String id);
}
