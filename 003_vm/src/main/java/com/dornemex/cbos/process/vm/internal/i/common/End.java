/*
 * Ends an execution only once it has no children left, and refuses otherwise.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 结束活动（仍有子对象未结束时抛出异常）
 */
public final class End<E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public End(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "end";
	}

	public int invoke(ExecutionImpl<E> e) {
		// With a child count above zero, say 2, a RuntimeException carrying the execution's text
		// is thrown and end() is never reached.
		if (e.getChildrenCount() > 0) {
			throw new RuntimeException(e + "有子对象未结束！");
		}
		e.end();
		// Returns 0 after ending, where the continuing instructions return 1.
		return 0;
	}

	public int getLabel() {
		return index;
	}
}
