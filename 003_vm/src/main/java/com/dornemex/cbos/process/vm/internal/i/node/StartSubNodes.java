/*
 * Starts the start-flagged children of the execution's node. Each child data area hosted by e that
 * has no executions yet receives its own set of start children. If no such area exists, the
 * children start in e's own data area instead.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class StartSubNodes extends AbstractInstruction {

	public StartSubNodes(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) {
		
		boolean started = false;
		
		for(DataAreaImpl dataArea : e.getDataArea().getChildren()) {
			// Areas hosted by other executions, or already running executions, are skipped.
			if(dataArea.getHost() == e && dataArea.getExecutionCount() == 0){
				startChildren(e,e.getDefine(),dataArea);
				started = true;
			}
		}
		
		if(!started){
			//没有由本执行承载的空数据区时，在当前数据区中启动子节点
			startChildren(e,e.getDefine(),e.getDataArea());
		}
		
		return 1;
  	}

	/**
	 * Creates one execution per start child, with e as parent, and pushes them in child order.
	 */
	static void startChildren(ExecutionImpl<NodeImpl> e, NodeImpl nd,DataAreaImpl dataArea) {
		
		for(NodeImpl c : nd.getChildren()) {
			
			if(c.isStart()) {
				final ExecutionImpl<NodeImpl> next = new ExecutionImpl<NodeImpl>(e, c,
						dataArea, null, null);

				e.getContext().push(next);	
			}
		}
	}

	public String toString(){
		return "start-sub-nodes";
	}

}
