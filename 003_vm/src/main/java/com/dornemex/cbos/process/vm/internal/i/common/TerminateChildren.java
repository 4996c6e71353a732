/*
 * Terminates every child the execution has when the call starts, then returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.ArrayList;

/**
 * 撤销全部子活动
 */
public final class TerminateChildren<E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public TerminateChildren(int index) {
		this.index = index;
	}

	public int invoke(ExecutionImpl<E> e) {
		// copy first, since terminating a child may modify the children collection
		ArrayList<ExecutionImpl> children = new ArrayList<ExecutionImpl>();
		children.addAll(e.getChildren());
		// Because the loop runs over the snapshot, children are terminated in the order
		// getChildren gave them, and a child added during the loop is not terminated by this call;
		// an empty snapshot just returns 1.
		for (ExecutionImpl<?> c : children) {
			c.terminate();
		}
		return 1;
	}

	@Override
	public String toString() {
		return "terminate-children";
	}

	public int getLabel() {
		return index;
	}
}
