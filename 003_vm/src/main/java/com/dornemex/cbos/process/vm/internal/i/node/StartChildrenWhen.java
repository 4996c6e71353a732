/*
 * Gates an execution on a condition evaluated against it on each invocation; toString reports
 * "when". The condition given to the constructor must be non-null, and any exception it throws
 * propagates out of invoke.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

public final class StartChildrenWhen extends AbstractInstruction {

	private Condition condition;

	public StartChildrenWhen(Condition condition , int index) {
		super(index);
		this.condition = condition;
	}

	/**
	 * Returns 1 when the condition holds for e, and TRANSFERRING otherwise.
	 */
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception{

		if(condition.test(e)){
			return 1;
		} else {
			return Instruction.TRANSFERRING;
		}
	}

	public String toString(){
		return "when";
	}
}
