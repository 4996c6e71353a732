/*
 * Pushes each child of e's parent onto the flow context, except e itself and children whose data
 * area differs from e's, then returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

public final class NotifySibling extends AbstractInstruction {

	public NotifySibling(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e){
		
		ExecutionImpl<?> sibling;
		final FlowContextImpl ctx = e.getContext();
		final DataAreaImpl da = e.getDataArea();
				
		for(ExecutionImpl<?> i : e.getParent().getChildren()){
			sibling = i;
			if(sibling == e || sibling.getDataArea() != da) continue;
			ctx.push(sibling);
		}
		return 1;
	}

	public String toString(){
		return "notify-sibling";
	}
}
