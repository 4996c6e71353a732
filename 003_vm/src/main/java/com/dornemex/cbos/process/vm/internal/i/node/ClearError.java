package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 清除意外事件实例。
 *
 */
public final class ClearError extends AbstractInstruction {

	/**
	 * 默认的构造方法。
	 * @param index 指令标识。
	 */
	public ClearError(final int index) {
		super(index);
	}

	/**
	 * 清除Context中的错误实例。
	 * @param e 执行的Execution。
	 * @return 返回1，执行下一条指令。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		// Setting null clears the context's error before execution continues.
		e.getContext().setError(null);
		//下一条指令为1标识
		return 1;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "reset-error";
	}
}
