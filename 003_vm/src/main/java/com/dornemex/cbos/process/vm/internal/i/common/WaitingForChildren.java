/*
 * Decides whether an execution must wait. With no children it returns 1. Otherwise it pushes the
 * children marked as waited on by this execution onto the context and returns 0.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 等待子活动结束；无子活动时继续执行，否则将等待本活动的子活动入栈并暂停
 */
public final class WaitingForChildren <E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public WaitingForChildren(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "waiting-for-children";
	}

	public int invoke(ExecutionImpl<E> e){
		if(e.getChildrenCount() == 0){
			return 1;
		}
		for (ExecutionImpl<?> child : e.getChildren()) {
			// A child counts only if its "$waitingId2" property equals this execution's id. With
			// two children where one carries the id, one child is pushed and 0 is returned; if
			// neither carries it, none is pushed, yet 0 is still returned.
			if (e.getId().equals(child.getProperty("$waitingId2"))) {
				e.getContext().push(child);
			}
		}
		return 0;
	}

	public int getLabel() {
		return index;
	}
}
