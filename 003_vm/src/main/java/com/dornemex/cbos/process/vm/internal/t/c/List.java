/*
 * An unsorted list type that keeps duplicates. Each narrowed value is appended to an ArrayList in
 * arrival order, and wrap hands out an Array copy of it, leaving the inner list intact.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.Array;
import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 列表，可重复，元素不排序。
 * 
 */
public final class List extends CompositeDataType {

	public List(final DataType elementType) {
		super(elementType);
	}

	@Override
	public Class<?> getValueClass() {
		return Array.class;
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected void narrow(final Collection innerValue, final Object outerValue) {
		// The element type converts each value with a null old value, so every element is narrowed
		// on its own; for example, narrowing [1,1] yields two entries.
		final Object v = this.getElementType().narrow(null, outerValue);
		innerValue.add(v);
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected Object wrap(final Collection innerValue) {
		return new Array(innerValue);
	}

	@Override
	protected Collection<Object> newInitialValue() {
		return new ArrayList<Object>();
	}

	@Override
	public final boolean isCollection() {
		return true;
	}
}
