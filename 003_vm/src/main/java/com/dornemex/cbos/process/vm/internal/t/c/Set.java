/*
 * An unsorted set type backed by a LinkedHashSet. Duplicates, judged by equals and hashCode, are
 * dropped on add, and first-insertion order is kept when wrap copies the contents into an Array.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.Array;
import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * 集合，元素不可重复，元素不排序。可以用emtry集合但不可用null值。
 * 
 * 
 */
public final class Set extends CompositeDataType {
	public Set(final DataType elementType) {
		super(elementType);
	}

	@Override
	public Class<?> getValueClass() {
		return Array.class;
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected void narrow(final Collection innerValue, final Object outerValue) {
		final Object v = this.getElementType().narrow(null, outerValue);
		// Adding a value that is already present leaves the set unchanged: adding 1,2,1 gives
		// [1,2].
		innerValue.add(v);
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected Object wrap(final Collection innerValue) {
		return new Array(innerValue);
	}

	@Override
	protected Collection<Object> newInitialValue() {
		return new LinkedHashSet<Object>();
	}

	@Override
	public final boolean isCollection() {
		return true;
	}
}
