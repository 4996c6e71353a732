package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.List;

public final class UnLock extends AbstractInstruction {

	private VariableImpl<?> lockVar;
	private VariableImpl<?> waiting;
	
	public UnLock(VariableImpl<?> lockVar , VariableImpl<?> waiting , int index) {
		super(index);
		this.lockVar = lockVar;
		this.waiting = waiting;
	}

	/**
	 * Releases the lock first, then wakes every waiting execution except e and those already
	 * ended. The waiting list is cleared only when it was non-empty.
	 */
	public int invoke(ExecutionImpl<NodeImpl> e) {
		
		e.set(lockVar, Boolean.FALSE);
		
		@SuppressWarnings("unchecked")
		final List<String> ids = (List<String>)e.get(waiting);
		
		if(ids.size() > 0){
			
			final FlowContextImpl ctx = e.getContext();
			ExecutionImpl<?> w;
			
			for(String id : ids) {
				w = ctx.getExecution(id);
				if(w == e || w == null) continue;
				//唤醒等待该锁的执行
				ctx.push(w);
			}
			
			e.clear(waiting);
		}
		
		return 1;
	}

	public String toString(){
		return "unlock(" + lockVar.getName() + ")";
	}
}
