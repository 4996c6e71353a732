/*
 * Returns 0 while any execution in the comma-separated prior ids is still open, otherwise 1. A
 * "$waitingId" property overrides this for two calls. The first call moves the value to
 * "$waitingId2" and returns 0; the second clears it and returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class WaitingForPriors extends AbstractInstruction {

	public WaitingForPriors(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) {
		String waitingId = (String)e.getProperty("$waitingId");

		//第一次执行该指令
		if(waitingId != null) {
			e.setProperty("$waitingId", (String) null);
			e.setProperty("$waitingId2", waitingId);
			return 0;
		}
		//第二次执行该指令
		waitingId = (String)e.getProperty("$waitingId2");
		if(waitingId != null) {
			e.setProperty("$waitingId2", (String) null);
			return 1;
		}
		
		//前序同级分支的执行
		final String priorIds = e.getPriorExecutionIds();
		// No prior ids means nothing to wait for.
		if(priorIds == null) return 1;
		
		final String[] priors = priorIds.split(",");
		
		for (String id :priors) {
			ExecutionImpl<?> prior = e.getContext().getExecution(id);
			//处于活动状态的分支节点
			if(prior!=null && !prior.isClosed()) {
				return 0;
			}
		}
		return 1;
	}

	public String toString(){
		return "halt-when-has-prior-siblings";
	}
}
