package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 跳转到清理阶段
 */
public final class GotoDisposing<E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public GotoDisposing(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "goto-disposing";
	}

	public int invoke(ExecutionImpl<E> e) {
		// Has no side effect. DISPOSING is its only result, unlike the 0 or 1
		// returned by the other instructions here.
		return Instruction.DISPOSING;
	}

	public int getLabel() {
		return index;
	}
}
