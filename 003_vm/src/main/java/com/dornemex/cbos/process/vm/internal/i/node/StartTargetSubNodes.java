/*
 * Starts the children of a target node named by the node's SetAsCaller feature ("children-start")
 * in a fresh data area. Arguments pass by position from the caller's parameters, read in e, to the
 * formal addresses of the target's SetAsCallee feature under "biz". StartSubNodes.startChildren
 * then pushes the new executions with e as parent.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.SetAsCallee;
import com.dornemex.cbos.process.vm.internal.f.advanced.SetAsCaller;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class StartTargetSubNodes extends AbstractInstruction {

	public StartTargetSubNodes(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e){

		SetAsCaller caller = (SetAsCaller)e.getDefine().getFeature("children-start");
		
		NodeImpl target = caller.getTarget();
		
		SetAsCallee callee = (SetAsCallee)target.getFeature("biz");
		
		VariableImpl<?>[] formalParams = callee.getParamVars();
		VariableImpl<?>[] realParams = caller.getParamVars();
		
		int[] input_a = new int[realParams.length];
		Object[] input_v = new Object[realParams.length];
	
		// The loop runs over the caller's parameters, so the callee must declare at least as many
		// formal parameters.
		for(int i = 0 ; i < realParams.length ; i++){
			input_a[i] = formalParams[i].getAddress();
			input_v[i] = e.get(realParams[i]);
		}
		
		// The new data area belongs to e's own flow, unlike StartSubFlow, which uses the called
		// flow.
		DataAreaImpl dataArea = new DataAreaImpl(e, e.getDefine().getFlow(), input_a, input_v);

		StartSubNodes.startChildren(e, target, dataArea);
	
		return 1;
	}

	public String toString(){
		return "start-target";
	}

}
