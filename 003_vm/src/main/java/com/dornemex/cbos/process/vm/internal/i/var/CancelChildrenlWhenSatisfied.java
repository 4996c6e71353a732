/*
 * Holds, for one variable, a list of node/condition pairs. When the instruction runs, it finds the
 * executions of each node that share the running execution's data area and checks each against
 * that node's condition. For every execution that passes, it terminates all of that execution's
 * children. The static insert method keeps one instance per variable by adding new pairs to the
 * instance already found at this label.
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

public class CancelChildrenlWhenSatisfied implements Instruction<VariableImpl<?>> {

	private int index;

	/**
	 * nodeIds and conditions are parallel lists: entry i of one goes with entry i of the other,
	 * and insert always appends to both together.
	 */
	private ArrayList<String> nodeIds = new ArrayList<String>(1);
	private ArrayList<Condition> conditions = new ArrayList<Condition>(1);

	public CancelChildrenlWhenSatisfied(Condition condition, String nodeId, int index) {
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
				// This is a reference comparison, so only executions bound to this exact data area
				// instance are checked.
				if (ex.getDataArea() == da) {
					if (condition.test(ex)) {
						// The loop runs over a copy of the children, so children added or removed
						// while terminate runs do not change which ones this loop visits.
						for (ExecutionImpl<?> c : new ArrayList<ExecutionImpl<?>>(ex.getChildren())) {
							c.terminate();
						}
					}
				}
			}
		}
		
		// Returns 1 no matter how many executions matched, including none.
		return 1;
	}

	@Override
	public int getLabel() {
		return index;
	}
	
	@Override
	public String toString() {
		return "cancel-childen-when-true" + nodeIds;
	}
	
	public static void insert(VariableImpl<?> v, NodeImpl n, Condition condition) {
		int label = VIS.CANCEL_CHILDREN_WHEN_SATISFIED.getLabel();
		int addr = v.seekInstruction(label);
		// -1 means the variable has no instruction at this label, so a fresh one is created.
		if (addr == -1) {
			v.insert(new CancelChildrenlWhenSatisfied(condition, n.getId(), label));
		} else {
			Instruction<?> original = v.getInstruction(addr);
			
			// The address can hold an instruction with a different label; only a matching label is
			// treated as this class and extended, otherwise a new instance is inserted.
			if (original.getLabel() == label) {
				CancelChildrenlWhenSatisfied c = (CancelChildrenlWhenSatisfied) original;
				c.nodeIds.add(n.getId());
				c.conditions.add(condition);
			} else {
				v.insert(new CancelChildrenlWhenSatisfied(condition, n.getId(), label));
			}
		}	
	}
}
