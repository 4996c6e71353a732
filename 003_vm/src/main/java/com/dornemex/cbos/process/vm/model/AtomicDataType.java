/*
 * Base for single-valued types, whose value is either null or one value of the type. The
 * two-argument narrow discards the old value and delegates to the subclass's one-argument narrow.
 * Element-type lookup and collection conversion throw, because these types have no elements.
 */
package com.dornemex.cbos.process.vm.model;

/**
 * 原始类型。值要么是null要么是模型类型范围内的一个值。
 * 
 */
public abstract class AtomicDataType implements DataType {
	@Override
	public final boolean acceptMultiValue() {
		return false;
	}

	@Override
	public final Array toCollection(final Object innerValue) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isNull(final Object innerValue) {
		return innerValue == null;
	}

	/**
	 * innerValue is ignored, so every assignment replaces the old value outright.
	 */
	@Override
	public final Object narrow(final Object innerValue, final Object outerValue) {
		return this.narrow(outerValue);
	}

	protected abstract Object narrow(final Object o);

	@Override
	public final AtomicDataType getElementType() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isCollection() {
		return false;
	}
}
