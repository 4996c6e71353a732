/*
 * Stateless apart from its label; its result is the constant RepeatWhen returns when its condition
 * holds, and e is neither read nor changed.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class Repeat extends AbstractInstruction {

	public Repeat(int index) {
		super(index);
	}

	/**
	 * Always returns CHILDREN_STARTED, whatever the state of e.
	 */
	public int invoke(ExecutionImpl<NodeImpl> e) {
		return Instruction.CHILDREN_STARTED;
	}
	public String toString(){
		return "repeat";
	}
}
