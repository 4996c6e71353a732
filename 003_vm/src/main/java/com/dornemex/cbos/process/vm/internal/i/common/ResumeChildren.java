/*
 * Resumes each child of the execution in turn, then returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 恢复全部子活动
 */
public final class ResumeChildren<E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public ResumeChildren(int index) {
		this.index = index;
	}

	public int invoke(ExecutionImpl<E> e) {
		// Walks the collection from getChildren directly, not a copy as TerminateChildren does;
		// with no children nothing happens and 1 is still returned.
		for (ExecutionImpl<?> c : e.getChildren()) {
			c.resume();
		}
		return 1;
	}

	@Override
	public String toString() {
		return "resume-children";
	}

	public int getLabel() {
		return index;
	}
}
