/*
 * Copies values from a finished data area into its parent area. With from variables, pairs are
 * copied by index. Without them, the sources are the flow's output variables in order, each going
 * to the to entry at the same index. Both arrays are cloned on construction.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;

import java.util.List;

public final class Output {
	private VariableImpl<?>[] from;
	private VariableImpl<?>[] to;

	public Output(VariableImpl<?>[] to) {
		this.to = to.clone();
	}

	public Output(VariableImpl<?>[] from, VariableImpl<?>[] to) {
		this.from = from.clone();
		this.to = to.clone();
	}

	public void output(DataAreaImpl dataArea) {
		DataAreaImpl parent = dataArea.getParent();
		if (this.from != null) {
			for (int i = 0; i < this.from.length; i++) {
				VariableImpl<?> from = this.from[i], to = this.to[i];
				Object value = dataArea.getAt(from);
				parent.setAt(to, value);
			}
		} else {
			FlowImpl subFlow = dataArea.getFlow();
			List<VariableImpl<FlowImpl>> from = subFlow.getOutputVariables();
			for (int i = 0; i < from.size(); i++) {
				Object value = dataArea.getAt(from.get(i));
				VariableImpl<?> to = this.to[i];
				parent.setAt(to, value);
			}
		}
	}

	public VariableImpl<?>[] getTo() {
		return to;
	}

	public VariableImpl<?>[] getFrom() {
		return from;
	}
}
