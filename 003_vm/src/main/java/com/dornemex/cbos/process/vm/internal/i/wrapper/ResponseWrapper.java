/*
 * Hands the node execution to a Result plugin through inject and then continues. The label is
 * always APP_RES_INJECTED.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Result;
import com.dornemex.cbos.process.vm.runtime.Execution;

public class ResponseWrapper implements Instruction<NodeImpl> {

	private Result res;

	public ResponseWrapper(Result res) {
		this.res = res;
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		// The cast changes only the static type passed to inject; the same execution object is
		// used.
		res.inject((Execution) e);
		return 1;
	}

	@Override
	public int getLabel() {
		return Instruction.APP_RES_INJECTED;
	}

	@Override
	public String toString() {
		return "import-result(" + res.getClass().getSimpleName() + ")";
	}
}
