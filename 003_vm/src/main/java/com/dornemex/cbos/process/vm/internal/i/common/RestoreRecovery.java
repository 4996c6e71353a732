/*
 * Calls restorRecovery on the execution and returns 0; VIS uses this one class for both the failed
 * and the suspended recovery labels.
 */
package com.dornemex.cbos.process.vm.internal.i.common;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public final class RestoreRecovery <E extends VariableScopeImpl<?>> implements Instruction<E> {

	private int index;

	public RestoreRecovery(int index) {
		this.index = index;
	}

	@Override
	public String toString() {
		return "restore-recovery";
	}

	public int invoke(ExecutionImpl<E> e){
		e.restorRecovery();
		return 0;
	}

	public int getLabel() {
		return index;
	}
}
