/*
 * Rethrows the child error stored in the execution's context, stopping this node's run. It never
 * returns normally: with no stored error it throws a RuntimeException instead.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 当遇到子节点错误时，中断执行，并抛出子节点的错误。一般用于子节点错误不被处理的情况。<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class InterruptOnError extends AbstractInstruction {

	public InterruptOnError(int index) {
		super(index);
	}
	
	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		Exception error = e.getContext().getError();//获得子节点的异常
		if (error != null) {
			throw  error;
		} else {
			//理论上永远不会出现
			throw new RuntimeException("不可能的错误，没有子节点异常！");
		}
	}
	
	@Override
	public String toString() {
		return "interrupt-on-error";
	}

}
