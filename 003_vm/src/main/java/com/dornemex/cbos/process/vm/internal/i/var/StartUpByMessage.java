/*
 * For each registered node, creates a new execution whose parent is the flow context's root
 * execution and which uses the root's data area, then pushes it onto the context. The triggering
 * execution is used only to reach the context. insert appends nodes to the instance already stored
 * at this label.
 */
package com.dornemex.cbos.process.vm.internal.i.var;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.VIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.ArrayList;

public class StartUpByMessage implements Instruction<VariableImpl<?>> {

	private int index;
	private ArrayList<NodeImpl> nodes = new ArrayList<NodeImpl>(1);
	/**
	 * Kept only for toString; invoke never reads it.
	 */
	private VariableImpl<?> v;

	public StartUpByMessage(VariableImpl<?> v, NodeImpl node, int index) {
		this.index = index;
		this.nodes.add(node);
		this.v = v;
	}

	@Override
	public int invoke(ExecutionImpl<VariableImpl<?>> e) {
		FlowContextImpl ctx = e.getContext();
		ExecutionImpl<?> root = ctx.getRootExecution();
		
		for (NodeImpl node : nodes) {
			// The two trailing null arguments are passed for every fired execution; all of them
			// share the root's data area rather than the triggering one.
			ExecutionImpl<NodeImpl> fired = new ExecutionImpl<NodeImpl>(root, node, root.getDataArea(), null, null);
			ctx.push(fired);
		}
		
		return 1;
	}

	@Override
	public int getLabel() {
		return index;
	}

	@Override
	public String toString() {
		return "start-up " + nodes + " by [" + v + "]";
	}
	
	public static void insert(VariableImpl<?> v, NodeImpl n) {	
		int label = VIS.START_UP_BY_MSG.getLabel();
		int addr = v.seekInstruction(label);
		// If nothing is found at this label, a new instance is created, remembering this variable
		// for toString.
		if (addr == -1) {
			v.insert(new StartUpByMessage(v, n, label));
		} else {
			Instruction<?> original = v.getInstruction(addr);
			
			if (original.getLabel() == label) {
				StartUpByMessage s = (StartUpByMessage) original;
				s.nodes.add(n);
			} else {
				v.insert(new StartUpByMessage(v, n, label));
			}
		}
	}
		
}
