/*
 * A LIFO stack type over a LinkedList. narrow pushes values at the tail, and wrap removes and
 * returns the tail, so each read of the outer value pops one element. The outer value is therefore
 * a single element, not an Array.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 堆栈，用链表实现。
 * 
 */
public final class Stack extends CompositeDataType {

	public Stack(final DataType elementType) {
		super(elementType);
	}

	@Override
	public Class<?> getValueClass() {
		return this.getElementType().getValueClass();
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected void narrow(final Collection innerValue, final Object outerValue) {
		final Object v = this.getElementType().narrow(null, outerValue);
		// When a Collection is narrowed, its items are pushed in iteration order, so the last item
		// ends up on top.
		innerValue.add(v);
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected Object wrap(final Collection innerValue) {
		// An empty or null stack reads as null instead of throwing.
		if (innerValue == null || innerValue.size() == 0) {
			return null;
		}
		assert innerValue instanceof LinkedList;
		final LinkedList<Object> list = (LinkedList<Object>) innerValue;
		return list.removeLast();
	}

	@Override
	protected Collection<Object> newInitialValue() {
		return new LinkedList<Object>();
	}

	@Override
	public final boolean isCollection() {
		return false;
	}
}
