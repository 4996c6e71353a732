package com.dornemex.cbos.process.vm.internal.i.flow;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 流程结束指令。
 *
 */
public final class EndFlow implements Instruction<NodeImpl> {

	/** 指令偏移量。 */
	private int index;

	/**
	 * 默认的构造方法。
	 *
	 * @param index 指令偏移量。
	 */
	public EndFlow(int index) {
		this.index = index;
	}

	/**
	 * 打印指令信息。
	 *
	 * @return 返回指令信息。
	 */
	@Override
	public String toString() {
		return "end-flow";
	}

	/**
	 * 如果Execution没有parent，则认为是整个流程结束。如果有parent，则表示子流程任务结束。
	 *
	 * @param e 当前执行的Node所对应的Execution。
	 * @return 永远返回0，因为结束后不可能再有指令了。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		// With no parent this is the root execution, so the whole flow context is closed. A child
		// execution only ends itself.
		if (e.getParent() == null) {
			e.getContext().setClosed();
		} else {
			e.end();
		}
		// Zero is returned on both branches.
		return 0;
	}

	/**
	 * 返回指令偏移量。
	 *
	 * @return 偏移量。
	 */
	@Override
	public int getLabel() {
		return index;
	}
}
