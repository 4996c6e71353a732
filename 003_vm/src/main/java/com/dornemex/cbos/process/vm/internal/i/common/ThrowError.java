/*
 * Reports a business failure to the parent execution through bizFailed instead of throwing a Java
 * exception.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 抛异常（由父Execution处理）
 *
 */
public final class ThrowError <E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public ThrowError(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "throw-error";
	}

	public int invoke(ExecutionImpl<E> e){
		ExecutionImpl<?> p = e.getParent();
		// A root execution has no parent, so nothing is reported, but the same 1 is still
		// returned.
		if (p != null) {
			p.bizFailed();
		}
		return 1;
	}

	public int getLabel() {
		return index;
	}
}
