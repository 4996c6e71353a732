/*
 * Base class for lifecycle instructions on node executions: each subclass gets the Synchronizer
 * through getAdapter and forwards one lifecycle event to it.
 */
package com.dornemex.cbos.process.vm.internal.i.adapter;

import com.dornemex.cbos.process.vm.internal.i.node.AbstractInstruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;

/**
 * 生命周期事件适配器指令的基类。该类的子类用于向控制系统派发生命周期信令
 *
 */
public abstract class AbstractAdapter  extends AbstractInstruction {

	public AbstractAdapter(int index) {
		super(index);
	}
	
	/**
	 * 适配器。
	 */
	static Synchronizer getAdapter(ExecutionImpl<NodeImpl> e) {
		// Looked up through the execution's context and flow on every call, not stored, so one
		// instance can serve executions of different flows.
		return e.getContext().getFlow().getSynchronizer();
	}
}
