/*
 * Evaluates the stored condition against the execution each time it runs. It returns
 * Instruction.CHILDREN_STARTED when the condition holds, otherwise 1. Any exception from the
 * condition propagates.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

public final class RepeatWhen extends AbstractInstruction {

	private Condition condition;
	
	public RepeatWhen(Condition condition , int index) {
		super(index);
		this.condition = condition;
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {

		return condition.test(e) ? Instruction.CHILDREN_STARTED : 1;
	}

	public String toString(){
		return "repeat-when";
	}
}
