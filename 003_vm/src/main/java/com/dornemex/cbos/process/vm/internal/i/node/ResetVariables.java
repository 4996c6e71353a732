/*
 * Calls reset on the execution for each stored variable in array order and returns 1. toString
 * lists them, so variables a and b give "reset-variable[a, b]".
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class ResetVariables extends AbstractInstruction {

	private VariableImpl<?>[] vars;
	
	public ResetVariables(VariableImpl<?>[] vars, int index) {
		super(index);
		this.vars = vars;
	}

	public int invoke(ExecutionImpl<NodeImpl> o){
		for(VariableImpl<?> v : vars)
			o.reset(v);
		return 1;
	}

	public String toString(){
		StringBuilder sb = new StringBuilder();
		for(VariableImpl<?> v : vars){
			// The separator is written only before the second and later entries.
			if(sb.length()>0) sb.append(",").append(" ");
			sb.append(v);
		}
		return "reset-variable[" + sb + "]";
	}
}
