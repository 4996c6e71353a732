/*
 * Launches compensation branches. It reads the transition ids that RegisterCompensation stored on
 * this execution and pushes an execution for each transition's target node in e's data area, using
 * the id as entry transition. It then empties the set, so a later invocation starts nothing twice.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.Set;

public final class StartupCompensation extends AbstractInstruction {

	public StartupCompensation(int index) {
		super(index);
    	}

	public int invoke(ExecutionImpl<NodeImpl> e){
		
		// When nothing was registered, an empty set is created and the loop does nothing.
		Set<String> set = RegisterCompensation.getCandidates(e);
		
		final FlowImpl flow = e.getDefine().getFlow();
		
		final DataAreaImpl da = e.getDataArea();
		
		final FlowContextImpl ctx = e.getContext();
		
		for(String transitId : set){
			
			final NodeImpl node = (NodeImpl)flow.getTransition(transitId).getTarget();

			final ExecutionImpl<NodeImpl> comp = new ExecutionImpl<NodeImpl>(e , node , da , null ,transitId);
			
			ctx.push(comp);
		}
		
		// Cleared after the loop rather than during it, since removing from the set while
		// iterating would throw ConcurrentModificationException.
		set.clear();
		
		return 1;
	}

	public String toString(){
		return "start-up-compensation";
	}
}
