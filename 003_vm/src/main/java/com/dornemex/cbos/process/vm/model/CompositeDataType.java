/*
 * Base for multi-valued types built around one single-valued element type. The inner value is a
 * Collection created by newInitialValue. narrow feeds each incoming value through the subclass's
 * element-level narrow, and wrap turns the inner Collection into the outer value, which the
 * subclasses here define as an Array copy or as one removed element. toXml writes one item child
 * per element, and fromXml reads every child element back through the element type.
 */
package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 结构化类型。它是一个容器，其元素类型不可以是结构化类型，在此可以记为第一范式的复合数据类型。其值要么是null要么是模型类型范围内的零个、一个或多个值，
 * 可以用com.kingdee.cbos.process.vm.model.Array描述之。内部采用Collection。
 * 
 */
public abstract class CompositeDataType implements DataType {
	private DataType elementType;

	protected CompositeDataType(final DataType elementType) {
		// Composite element types are rejected, so types cannot nest: a List of List throws here.
		if (elementType.acceptMultiValue()) {
			throw new RuntimeException("元素类型不能是集合。");
		}
		this.elementType = elementType;
	}

	@Override
	public final boolean acceptMultiValue() {
		return true;
	}

	@Override
	public final String getName() {
		// The name is built from the subclass name, for example "Heap of variant" for a heap of
		// Variant.
		return this.getClass().getSimpleName() + " of "
				+ this.elementType.getName();
	}

	@Override
	public final DataType getElementType() {
		return this.elementType;
	}

	@Override
	public final boolean isTransient() {
		// A composite is transient exactly when its element type is.
		return this.getElementType().isTransient();
	}

	@SuppressWarnings("unchecked")
	@Override
	public final boolean isNull(final Object innerValue) {
		if (innerValue == null) {
			return true;
		}
		// An empty collection is treated the same as null.
		return ((Collection) innerValue).size() == 0;
	}

	@Override
	public final Array toCollection(final Object innerValue) {
		// Returns a copy, so changes to the Array do not affect the inner collection.
		return new Array((Collection<?>) innerValue);
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public final Object narrow(final Object innerValue, final Object outerValue) {
		// A null outer value throws, so null can never be added, while an empty collection is
		// accepted and adds nothing.
		if (outerValue == null) {
			throw new NullPointerException();
		}
		Collection<?> list = (Collection<?>) innerValue;
		// The first assignment creates the inner collection; later calls add to that same
		// collection in place and return it.
		if (list == null) {
			list = this.newInitialValue();
		}

		// A Collection is unpacked one level: narrowing [1,2] into a List holding [0] gives
		// [0,1,2].
		if (outerValue instanceof Collection) {
			for (final Object v : (Collection<?>) outerValue) {
				this.narrow(list, v);
			}
		} else {
			this.narrow(list, outerValue);
		}

		return list;
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public final Object wrap(final Object innerValue) {
		final Collection<Object> list = (Collection<Object>) innerValue;
		return this.wrap(list);
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public final void toXml(final Element element, final Object packed) {
		// A null packed value writes nothing. Otherwise packed must be a Collection of element
		// values, such as an Array.
		if (packed == null) {
			return;
		}

		final Document doc = element.getOwnerDocument();

		final DataType type = this.getElementType();
		for (final Object v : (Collection<Object>) packed) {
			final Element item = doc.createElement("item");
			element.appendChild(item);
			type.toXml(item, v);
		}
	}

	@Override
	public final Object fromXml(final Element element, final FlowContext ctx) {
		// Elements are added directly with add, bypassing the subclass narrow. Buffer's capacity
		// limit and the sorted and heap insertion rules are not applied here, so elements keep
		// document order.
		final Collection<Object> items = this.newInitialValue();
		final NodeList nodes = element.getChildNodes();
		final DataType type = this.getElementType();
		for (int i = 0; i < nodes.getLength(); i++) {
			final org.w3c.dom.Node node = nodes.item(i);
			// Only element nodes are read; text and whitespace between items are skipped.
			if (node instanceof Element) {
				final Object v = type.fromXml((Element) node, ctx);
				items.add(v);
			}
		}
		return items;
	}

	/**
	 * Subclass contract: narrow one outer value through the element type and add it to c.
	 */
	@SuppressWarnings("unchecked")
	protected abstract void narrow(final Collection c, final Object o);

	/**
	 * Subclass contract: turn the inner collection into the outer value, possibly removing an
	 * element from it.
	 */
	@SuppressWarnings("unchecked")
	protected abstract Object wrap(final Collection c);

	@SuppressWarnings("unchecked")
	protected abstract Collection newInitialValue();
}
