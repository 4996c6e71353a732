/*
 * Moves the execution along the first of its node's normal exits through Utils.transit and returns
 * 1. The node needs at least one normal exit; further exits are not used.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class Sequence extends AbstractInstruction {

	public Sequence(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e){
		
		final TransitionImpl trans = e.getDefine().getNormalExits().get(0);

		Utils.transit(e , trans);
		
		return 1;
	}
	
	public String toString(){
		return "sequence";
	}
}
