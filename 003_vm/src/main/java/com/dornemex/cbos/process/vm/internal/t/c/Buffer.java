/*
 * A fixed-capacity ring buffer type whose inner value is a LinkedList. Each added element is
 * narrowed by the element type and appended at the tail; when the list is already full, the oldest
 * element is dropped first. The outer value is an Array copy of the contents in insertion order,
 * and the inner list is left as it was.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.Array;
import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.Collection;
import java.util.LinkedList;

/**
 * 缓冲区，一个定长的环形缓冲区。
 * 
 */
public final class Buffer extends CompositeDataType {
	private int capacity;

	public Buffer(final DataType elementType, final int capacity) {
		super(elementType);
		// Zero and negative capacities are both rejected here.
		if (capacity <= 0) {
			throw new RuntimeException("缓存区容量不可小于零！");
		}

		this.capacity = capacity;
	}

	@Override
	public Class<?> getValueClass() {
		return Array.class;
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected void narrow(final Collection innerValue, final Object outerValue) {
		assert innerValue instanceof LinkedList;
		// At most one element is evicted per add. With capacity 3 and contents [a,b,c], adding d
		// removes a and gives [b,c,d].
		if (innerValue.size() >= this.capacity) {
			((LinkedList) innerValue).removeFirst();
		}

		// Each element is narrowed on its own, with a null old value.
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
		return new LinkedList<Object>();
	}

	@Override
	public final boolean isCollection() {
		return true;
	}
}
