/*
 * Keeps parallel lists of node ids and conditions for one variable. When run, it finds each
 * execution of those nodes that shares the running execution's data area and tests it against the
 * paired condition. Each execution that passes is moved to the TRANSFERRING instruction and pushed
 * onto the flow context, without waiting for its children. insert adds a pair to the instance
 * already stored at this label, or inserts a new one if there is none.
 */
package com.dornemex.cbos.process.vm.internal.i.var;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.VIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;

public class NotWaitForChildrenlWhenSatisfied implements Instruction<VariableImpl<?>> {

	private int index;

	/**
	 * Index i in nodeIds goes with index i in conditions; insert appends to both in the same call
	 * so the two lists stay the same length.
	 */
	private ArrayList<String> nodeIds = new ArrayList<String>(1);
	private ArrayList<Condition> conditions = new ArrayList<Condition>(1);

	public NotWaitForChildrenlWhenSatisfied(Condition condition, String nodeId, int index) {
		this.index = index;
		nodeIds.add(nodeId);
		conditions.add(condition);
	}
	
	@Override
	public int invoke(ExecutionImpl<VariableImpl<?>> e) throws Exception {
		FlowContextImpl ctx = e.getContext();
		DataAreaImpl da = e.getDataArea();
		
		for (int i = 0; i < nodeIds.size(); i++) {
			String nodeId = nodeIds.get(i);
			Condition condition = conditions.get(i);
			
			for (ExecutionImpl<?> ex : ctx.getExecutions(nodeId)) {
				// This is a reference check, so only executions bound to the same data area object
				// are considered.
				if (ex.getDataArea() == da) {
					if (condition.test(ex)) {
						// The execution is positioned before it is pushed, so it is queued already
						// pointing at TRANSFERRING rather than at its current step.
						ex.seek(Instruction.TRANSFERRING);
						ctx.push(ex);
					}
				}
			}
		}
		
		// Returns 1 whether or not any execution was pushed.
		return 1;
	}

	@Override
	public int getLabel() {
		return index;
	}
	
	@Override
	public String toString() {
		return "not-wait-for-childen-when-true" + nodeIds;
	}
	
	public static void insert(VariableImpl<?> v, NodeImpl n, Condition condition) {
		int label = VIS.NOT_WAIT4CHILDREN_WHEN_SATISFIED.getLabel();
		int addr = v.seekInstruction(label);
		if (addr == -1) {
			v.insert(new NotWaitForChildrenlWhenSatisfied(condition, n.getId(), label));
		} else {
			Instruction<?> original = v.getInstruction(addr);
			
			// A different label at the returned address means it is a different instruction, so a
			// separate one is added and the found one is left unchanged.
			if (original.getLabel() == label) {
				NotWaitForChildrenlWhenSatisfied c = (NotWaitForChildrenlWhenSatisfied) original;
				c.nodeIds.add(n.getId());
				c.conditions.add(condition);
			} else {
				v.insert(new NotWaitForChildrenlWhenSatisfied(condition, n.getId(), label));
			}
		}	
	}
	
}
