package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class Repeat extends AbstractInstruction {

	public Repeat(int index) {
		super(index);
	}

	/**
	 * Always returns the fixed code 5000000, whatever the state of e.
	 */
	public int invoke(ExecutionImpl<NodeImpl> e) {
		return 5000000;
	}
	public String toString(){
		return "repeat";
	}
}
