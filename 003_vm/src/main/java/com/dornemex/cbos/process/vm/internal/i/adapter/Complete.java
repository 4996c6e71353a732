/*
 * Forwards the complete event to the flow's synchronizer; like Begin, it skips the isStarted check
 * and always returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.adapter;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 生存周期信令：complete
 *
 */
public class Complete extends  AbstractAdapter{

	public Complete(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		getAdapter(e).complete(e);
		return 1;
	}

	public String toString() {
		return "complete";
	}
}
