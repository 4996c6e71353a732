/*
 * Sends the fail event to the synchronizer only when the execution has started; otherwise it does
 * nothing, and 1 is returned in both cases.
 */
package com.dornemex.cbos.process.vm.internal.i.adapter;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 生存周期信令：fail
 *
 */
public class Fail extends AbstractAdapter {
	
	public Fail(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		if(e.isStarted())
			getAdapter(e).fail(e);
		return 1;
	}

	public String toString() {
		return "fail";
	}
}
