/*
 * Identifiable typed value that converts to and from a value of type E.
 */
package com.dornemex.cbos.core.framework;

public interface BType<E> extends Identifiable {

	BType<E> adaptFrom(E e);

	E adaptTo(Class<E> clazz);
}
