/*
 * A sorted list type that keeps duplicates. Each narrowed value is inserted into an ArrayList at
 * its natural-order position, so the list stays sorted after every add, and wrap returns an Array
 * copy of it.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.Array;
import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 有序列表，可重复，自然排序。
 * 
 */
public final class SortedList extends CompositeDataType {
	public SortedList(final DataType elementType) {
		super(elementType);
	}

	@Override
	public Class<?> getValueClass() {
		return Array.class;
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected void narrow(final Collection innerValue, final Object outerValue) {
		assert innerValue instanceof ArrayList;
		// Elements must be Comparable, or this cast throws.
		final Comparable<Object> v = (Comparable<Object>) this
				.getElementType().narrow(null, outerValue);
		final ArrayList<Comparable<Object>> list = (ArrayList<Comparable<Object>>) innerValue;
		int i = 0;
		// A linear scan skips every element strictly less than v, so a new value lands before any
		// existing equal values. Example: adding 3 to [1,3,3,5] stops at i=1 and gives
		// [1,3,3,3,5].
		while (i < list.size() && list.get(i).compareTo(v) < 0) {
			i++;
		}

		list.add(i, v);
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
