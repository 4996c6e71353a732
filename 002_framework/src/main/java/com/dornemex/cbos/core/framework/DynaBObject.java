/*
 * Business object whose fields can also be read and written by name.
 */
package com.dornemex.cbos.core.framework;

public interface DynaBObject extends DynaBean, BObject {

}
