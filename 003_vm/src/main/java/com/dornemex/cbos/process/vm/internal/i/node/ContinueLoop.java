package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;

/**
 * 继续循环的指令。
 *
 */
public final class ContinueLoop extends AbstractInstruction {

	/** 条件。 */
	private Condition condition;

	/**
	 * 构造方法。
	 *
	 * @param condition 条件。
	 * @param index 指令所偏移的量。
	 */
	public ContinueLoop(final Condition condition, final int index) {
		super(index);
		this.condition = condition;
	}

	/**
	 * 执行方法。
	 *
	 * @param e 执行的Execution。
	 * @return 如果满足条件停止执行兄弟Execution，并返回600000000；不满足条件只取下一条指令。
	 * @throws Exception 未知异常。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) throws Exception {
		// A false condition falls through to the next instruction.
		if (!condition.test(e)) {
			return 1;
		}
		// Unlike BreakLoop, the parent is not moved. Only the siblings are terminated before
		// DISPOSING is returned.
		terminateSibling(e);
		return Instruction.DISPOSING;
	}

	/**
	 * 停止兄弟Execution。
	 *
	 * @param e 待停止其兄弟执行的Execution（不含其本身）。
	 */
	static void terminateSibling(final ExecutionImpl<NodeImpl> e) {
		// The identity check skips e itself. The execution must have a parent.
		for (final ExecutionImpl<?> sibling : new ArrayList<ExecutionImpl<?>>(e.getParent().getChildren())) {
			if (sibling == e) {
				continue;
			}
			sibling.terminate();
		}
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "continue";
	}
}
