/*
 * A min-heap type over an ArrayList laid out as an implicit binary tree: the children of index j
 * sit at 2j+1 and 2j+2. Adding a value appends it at the end and sifts it up with shiftL. Reading
 * the outer value through wrap removes and returns the smallest element: the last element moves to
 * the root and is sifted down with shiftR. Every read therefore shrinks the heap by one, and the
 * outer value is a single element rather than an Array.
 */
package com.dornemex.cbos.process.vm.internal.t.c;

import com.dornemex.cbos.process.vm.model.CompositeDataType;
import com.dornemex.cbos.process.vm.model.DataType;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 堆，用泛型数组实现的小顶堆，元素必须实现Comparable接口。
 * 
 */
public final class Heap extends CompositeDataType {
	public Heap(final DataType elementType) {
		super(elementType);
	}

	@Override
	public Class<?> getValueClass() {
		return this.getElementType().getValueClass();
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected void narrow(final Collection innerValue, final Object outerValue) {
		assert innerValue instanceof ArrayList;
		// Elements must be Comparable, or this cast throws a ClassCastException.
		final Comparable<Object> v = (Comparable<Object>) this
				.getElementType().narrow(null, outerValue);
		final ArrayList<Comparable<Object>> list = (ArrayList<Comparable<Object>>) innerValue;
		list.add(v);
		shiftL(list, list.size() - 1);
	}

	@Override
	@SuppressWarnings( { "unchecked" })
	protected Object wrap(final Collection innerValue) {
		// A null or empty heap yields null and removes nothing.
		if (innerValue == null || innerValue.size() == 0) {
			return null;
		}

		assert innerValue instanceof ArrayList;
		final ArrayList<Comparable<Object>> list = (ArrayList<Comparable<Object>>) innerValue;
		final Object top = list.get(0);
		// size is the index of the last element. If it is 0, the only element was the top, so the
		// list is simply cleared. Example: [1,3,2] returns 1, moves 2 to the root, then shiftR
		// leaves [2,3].
		final int size = list.size() - 1;
		if (size == 0) {
			list.clear();
		} else {
			final Comparable<Object> tmp = list.remove(size);
			list.set(0, tmp);
			shiftR(list, 0);
		}
		return top;

	}

	@Override
	protected Collection<Object> newInitialValue() {
		return new ArrayList<Object>();
	}

	@SuppressWarnings( { "unchecked" })
	private static boolean shiftL(final ArrayList<Comparable<Object>> list,
			final int i) {
		final Comparable<Object> current = list.get(i);
		int index = i;
		while (index > 0) {
			// Parent index: for index 4 it is (4-1)>>1 = 1.
			final int j = (index - 1) >> 1;
			final Comparable<Object> node = list.get(j);
			// The loop stops only when the new value is strictly greater than its parent, so an
			// equal value climbs above its equal ancestors.
			if (current.compareTo(node) > 0) {
				break;
			}
			list.set(index, node);
			index = j;
		}
		list.set(index, current);
		// Returns whether the element moved from its starting index.
		return index != i;
	}

	@SuppressWarnings( { "unchecked" })
	private static boolean shiftR(final ArrayList<Comparable<Object>> list,
			final int i) {
		final Comparable<Object> current = list.get(i);
		int index = i;

		final int size = list.size();
		// j is the left child; the smaller of the two children is chosen so that the heap order
		// holds after the swap.
		for (int j = (index << 1) + 1; j < size; j = (index << 1) + 1) {
			Comparable<Object> node = list.get(j);
			if (j + 1 < size) {
				final Comparable<Object> node2 = list.get(j + 1);
				if (node2.compareTo(node) < 0) {
					node = node2;
					j++;
				}
			}
			// The loop stops only when the moving value is strictly smaller than the chosen child,
			// so equal values keep sinking.
			if (current.compareTo(node) < 0) {
				break;
			}
			list.set(index, node);

			index = j;
		}

		list.set(index, current);
		return index != i;
	}

	@Override
	public final boolean isCollection() {
		return false;
	}
}
