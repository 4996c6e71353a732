/*
 * Suspends each child of the execution, passing true to suspend, then returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 挂起全部子活动
 */
public final class SuspendChildren<E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public SuspendChildren(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "suspend-children";
	}

	public int invoke(ExecutionImpl<E> e) {
		// Iterates getChildren directly; with no children the loop body never runs and the result
		// is still 1.
		for (ExecutionImpl<?> c : e.getChildren()) {
			c.suspend(true);
		}
		return 1;
	}

	public int getLabel() {
		return index;
	}
}
