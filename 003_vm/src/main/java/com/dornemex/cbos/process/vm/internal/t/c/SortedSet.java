/*
 * A sorted set type over an ArrayList kept in natural order. Each value is inserted at its sorted
 * position unless an element already compares equal to it, in which case it is dropped. wrap
 * returns an Array copy of the contents.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.Array;
import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 有序集合，元素不可重复，自然排序。可以用emtry集合但不可用null值。
 * 
 * 
 */
public final class SortedSet extends CompositeDataType {
	public SortedSet(final DataType elementType) {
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
		final Comparable<Object> v = (Comparable<Object>) this
				.getElementType().narrow(null, outerValue);
		final ArrayList<Comparable<Object>> list = (ArrayList<Comparable<Object>>) innerValue;
		int i = 0;
		// The scan uses compareTo rather than equals to detect duplicates. Example: with [1,3,5],
		// adding 3 returns with no change, while adding 4 stops at i=2 and gives [1,3,4,5].
		while (i < list.size()) {
			final int c = list.get(i).compareTo(v);
			if (c == 0) {
				return;
			} else if (c > 0) {
				// The first element greater than v marks the insertion point; if none is found, v
				// is appended at the end.
				break;
			}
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
