/*
 * Convertible typed value that also exposes its fields by string name.
 */
package com.dornemex.cbos.core.framework;

public interface DynaBType<E> extends BType<E>, DynaBean {

}
