/*
 * Forwards the begin event to the flow's synchronizer, then returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.adapter;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 生存周期信令：begin
 *
 */
public class Begin extends AbstractAdapter {
	
	public Begin(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		// Unlike most adapters, begin is sent without an isStarted check, and false is passed as
		// the second argument.
		getAdapter(e).begin(e,false);
		return 1;
	}

	public String toString() {
		return "begin";
	}
}
