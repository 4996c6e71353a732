/*
 * Calls a sub-flow. It reads the node's CallSubFlow feature under "biz" and resolves the flow for
 * e. It then checks that the flow is a sub-flow and that the output and input counts match the
 * call. Next it builds a data area seeded with argument values at the formal parameter addresses.
 * Finally it pushes an execution of the sub-flow's root with e as parent and returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.CallSubFlow;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.List;

public final class StartSubFlow extends AbstractInstruction {

	public StartSubFlow(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e){
		
		final CallSubFlow callSubFlow = (CallSubFlow)e.getDefine().getFeature("biz");
		
		final FlowImpl subFlow = (FlowImpl)callSubFlow.getSubFlow().getFlow(e);
		
		// Each check throws before any data area or execution is created, so a failed call leaves
		// the context unchanged.
		if(!subFlow.isSubFlow()) throw new RuntimeException(subFlow + "不是子流程！");
		
		if(subFlow.getOutputVariables().size() !=  callSubFlow.getReturnVars().length){
			throw new RuntimeException("返回值个数不匹配！");
		}

		final List<VariableImpl<FlowImpl>> formalParams = subFlow.getInputVariables();
		
		final VariableImpl<?>[] realParams = callSubFlow.getParamVars();
		
		if(formalParams.size() != realParams.length) throw new RuntimeException("输入参数值个数不匹配！");
		
		int[] input_a = new int[realParams.length];
		Object[] input_v = new Object[realParams.length];
		
		// Arguments pair by position: realParams[0]'s current value in e is written at the address
		// of the first input variable, and so on.
		for(int i = 0 ; i < realParams.length ;i++){
			input_a[i] = formalParams.get(i).getAddress();
			input_v[i] = e.get(realParams[i]);
		}
		
		final DataAreaImpl da = new DataAreaImpl(e, subFlow,input_a,input_v);
				
		// No predecessor or entry transition id is given to the sub-flow's root execution.
		final ExecutionImpl<NodeImpl> sub = new ExecutionImpl<NodeImpl>(e , subFlow.getRoot() , da ,null , null);
		
		e.getContext().push(sub);
		
		return 1;
	}
	public String toString(){
		return "start-sub-flow";
	}
}
