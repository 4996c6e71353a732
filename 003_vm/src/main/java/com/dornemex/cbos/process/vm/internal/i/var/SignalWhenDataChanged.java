/*
 * Pushes back onto the flow context every execution of the registered nodes that shares the
 * running execution's data area. No condition is tested. insert merges each new node id into the
 * instance already stored at this label, so one variable carries a single list.
 */
package com.dornemex.cbos.process.vm.internal.i.var;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.VIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.ArrayList;

public class SignalWhenDataChanged implements Instruction<VariableImpl<?>> {

	private int index;

	/**
	 * Node ids are appended by insert; an id added twice makes its executions get pushed twice on
	 * each run.
	 */
	private ArrayList<String> nodeIds = new ArrayList<String>(1);

	public SignalWhenDataChanged(String nodeId, int index) {
		this.index = index;
		nodeIds.add(nodeId);
	}
	
	@Override
	public int invoke(ExecutionImpl<VariableImpl<?>> e) {
		FlowContextImpl ctx = e.getContext();
		DataAreaImpl da = e.getDataArea();
		
		for (String nodeId : nodeIds) {
			for (ExecutionImpl<?> ex : ctx.getExecutions(nodeId)) {
				// The data area is compared by identity, so executions bound to other data areas
				// are skipped.
				if (ex.getDataArea() == da) {
					ctx.push(ex);
				}
			}
		}

		return 1;
	}

	@Override
	public int getLabel() {
		return index;
	}
	
	@Override
	public String toString() {
		return "signal-when-data-changed" + nodeIds;
	}

	public static void insert(VariableImpl<?> v, NodeImpl n) {
		int label = VIS.SIGNAL_WHEN_DATA_CHANGED.getLabel();
		// -1 means no instruction at this label; otherwise the label at the address decides
		// whether to extend that one or insert a new one.
		int addr = v.seekInstruction(label);
		if (addr == -1) {
			v.insert(new SignalWhenDataChanged(n.getId(), label));
		} else {
			Instruction<?> original = v.getInstruction(addr);
			
			if (original.getLabel() == label) {
				SignalWhenDataChanged s = (SignalWhenDataChanged) original;
				s.nodeIds.add(n.getId());
			} else {
				v.insert(new SignalWhenDataChanged(n.getId(), label));
			}
		}		
	}	

}
