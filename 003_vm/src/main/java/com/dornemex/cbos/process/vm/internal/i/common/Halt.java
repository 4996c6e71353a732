/*
 * An instruction with no effect that returns 0; VIS creates two instances that differ only in
 * their label, one for the failed state and one for the suspended state.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class Halt <E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public Halt(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "halt";
	}

	public int invoke(ExecutionImpl<E> e){
		return 0;
	}

	public int getLabel() {
		return index;
	}
}
