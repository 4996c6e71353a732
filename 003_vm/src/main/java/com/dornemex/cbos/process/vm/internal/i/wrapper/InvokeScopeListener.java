/*
 * Runs a group-scope listener from inside a node execution. It creates a temporary execution for
 * the scope that takes the running execution and its data area, runs the wrapped listener on it,
 * and disposes of it afterwards. The label is taken from the listener wrapper.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.GroupImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public class InvokeScopeListener implements Instruction<NodeImpl> {

	private ListenerWrapper<GroupImpl> l;
	private GroupImpl scope;

	public InvokeScopeListener(ListenerWrapper<GroupImpl> l, GroupImpl scope) {
		this.l = l;
		this.scope = scope;
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		// The temporary execution uses the node's data area, so the listener sees the same data as
		// the node.
		ExecutionImpl<GroupImpl> se = new ExecutionImpl<GroupImpl>(e, scope, e.getDataArea(), null, null);
		try {
			return l.invoke(se);
		} finally {
			// Disposes the temporary execution on both normal return and exception, without pushing
			// the running parent again.
			se.dispose();
		}
	}

	@Override
	public int getLabel() {
		return l.getLabel();
	}

	@Override
	public String toString() {
		return "scope-" + l;
	}

}
