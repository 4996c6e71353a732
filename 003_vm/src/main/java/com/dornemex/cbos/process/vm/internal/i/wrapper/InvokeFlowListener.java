package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * Runs a flow listener from a node instruction, inside a temporary execution built on the node's
 * flow definition.
 */
public class InvokeFlowListener implements Instruction<NodeImpl> {

	private ListenerWrapper<FlowImpl> l;

	public InvokeFlowListener(ListenerWrapper<FlowImpl> l) {
		this.l = l;
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		ExecutionImpl<FlowImpl> se = new ExecutionImpl<FlowImpl>(e, e.getDefine().getFlow(), e.getDataArea(), null, null);
		try {
			return l.invoke(se);
		} finally {
			// In finally, so the temporary execution is disposed even when the listener throws; its
			// parent, which is running this instruction, is not pushed again.
			se.dispose();
		}
	}

	@Override
	public int getLabel() {
		return l.getLabel();
	}

	@Override
	public String toString() {
		return "flow-" + l;
	}
}
