/*
 * Sends the resume event to the synchronizer only for a started execution; an unstarted one is
 * left alone, and 1 is returned in both cases.
 */
package com.dornemex.cbos.process.vm.internal.i.adapter;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 生存周期信令：resume
 *
 */
public class Resume extends AbstractAdapter {
	public Resume(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		if(e.isStarted())
			getAdapter(e).resume(e);
		return 1;
	}

	public String toString() {
		return "resume";
	}
}
