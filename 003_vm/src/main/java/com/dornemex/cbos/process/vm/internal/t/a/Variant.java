/*
 * A pass-through atomic type whose values enter and leave unchanged and whose value class is
 * Object. It is marked transient, and both XML packing and loading throw, so a variant value
 * exists only in memory.
 */
package com.dornemex.cbos.process.vm.internal.t.a;

import com.dornemex.cbos.process.vm.model.AtomicDataType;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import org.w3c.dom.Element;

public final class Variant extends AtomicDataType {
	@Override
	public boolean isTransient() {
		return true;
	}

	@Override
	public String getName() {
		return "variant";
	}

	@Override
	public Object narrow(final Object value) {
		// The value is returned as given, with no conversion or check, so any object, including
		// null, is accepted.
		return value;
	}

	@Override
	public Class<?> getValueClass() {
		return Object.class;
	}

	@Override
	public void toXml(final Element element, final Object packed) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object fromXml(final Element element, final FlowContext ctx) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Object wrap(final Object innerValue) {
		return innerValue;
	}
}
