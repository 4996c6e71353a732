/*
 * Closes one pass of a child iteration. When the execution has no children left, invoke jumps back
 * to the label of NIS.CHILDREN_ITERATION_BEGIN, and while any child remains it returns 0.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 遍历子节点结束。
 *
 */
public final class ChildrenIterationEnd extends AbstractInstruction {

	/**
	 * 构造方法。
	 *
	 * @param index 指令映射值。
	 */
	public ChildrenIterationEnd(final int index) {
		super(index);
	}

	/**
	 * 检查是否还有子Execution在运行。
	 *
	 * @param e 待执行的Execution。
	 * @return 如果仍有子Execution则返回0；否则跳回到NIS.CHILDREN_ITERATION_BEGIN.getLabel（循环开始指令）。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		if (e.getChildrenCount() == 0) {
			// This is the begin instruction's own label rather than a relative step like 1, so
			// control returns to read the next item.
			return NIS.CHILDREN_ITERATION_BEGIN.getLabel();
		}
		return 0;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "children-iteration-end";
	}
}
