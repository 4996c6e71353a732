/*
 * Walks every ancestor of the execution up to the root and calls signal on each whose definition
 * is a NodeImpl flagged as a sub-flow, then returns 1; other ancestors are passed over.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class SubFlowPartialCompleted extends AbstractInstruction {

	public SubFlowPartialCompleted(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e){
		ExecutionImpl<?> p = e.getParent();
		while(p!=null){
			Object def = p.getDefine();
			if((def instanceof NodeImpl) && ((NodeImpl)def).isSubflow())
				p.signal();
			p = p.getParent();
		}
		return 1;
	}

	public String toString(){
		return "sub-flow-partial-completed";
	}
}
