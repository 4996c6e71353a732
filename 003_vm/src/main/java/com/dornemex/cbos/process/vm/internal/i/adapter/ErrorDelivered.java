/*
 * Forwards the error-delivered event to the synchronizer, but only for an execution that has
 * started.
 */
package com.dornemex.cbos.process.vm.internal.i.adapter;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 生存周期信令：error-delivered
 *
 */
public class ErrorDelivered extends AbstractAdapter {
	
	public ErrorDelivered(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		// An execution that has not started is skipped silently, and 1 is returned either way.
		if(e.isStarted())
			getAdapter(e).delivered(e);
		return 1;
	}

	public String toString() {
		return "error-delivered";
	}
}
