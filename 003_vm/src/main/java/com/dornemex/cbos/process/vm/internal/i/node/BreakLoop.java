/*
 * Breaks out of a loop when a Condition holds. If the condition fails, invoke returns 1 to go on.
 * If it holds, invoke terminates every other child of the parent, moves the parent to TRANSFERRING
 * and returns DISPOSING.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;

/**
 * 中断循环的指令。
 *
 */
public final class BreakLoop extends AbstractInstruction {

	/** 终止条件。 */
	private Condition condition;

	/**
	 * 指令的构造方法。
	 *
	 * @param condition 中断条件。
	 * @param index 指令所偏移的量。
	 */
	public BreakLoop(final Condition condition, final int index) {
		super(index);
		this.condition = condition;
	}

	/**
	 * 该指令的执行方法。
	 *
	 * @param e 流程的实例。
	 * @return 如果满足终止条件，则跳出循环；否则获得下一条指令。
	 * @throws Exception 获取条件返回的结果时可能会抛出异常。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) throws Exception {
		if (!condition.test(e)) {
			return 1;
		}
		// Siblings are terminated before the parent is moved, so the parent is sought only after
		// every other child has been told to stop.
		terminateSibling(e);
		e.getParent().seek(Instruction.TRANSFERRING);
		return Instruction.DISPOSING;
	}

	/**
	 * 终止sibling的所有执行。
	 *
	 * @param e 待终止其兄弟执行（不含其本身）。
	 */
	static void terminateSibling(final ExecutionImpl<NodeImpl> e) {
		// The loop walks a copy of the parent's child list, so terminate calls cannot disturb the
		// iteration even if they change that list. e itself is skipped.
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
		return "break";
	}
}
