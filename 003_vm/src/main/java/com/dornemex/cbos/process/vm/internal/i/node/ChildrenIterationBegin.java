package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenIteration;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 遍历子节点迭代开始指令。
 *
 */
public final class ChildrenIterationBegin extends AbstractInstruction {

	/**
	 * 构造方法。
	 *
	 * @param index 指令的偏移量。
	 */
	public ChildrenIterationBegin(final int index) {
		super(index);
	}

	/**
	 * 开始迭代。从Temp取一个准备迭代的数据。
	 *
	 * @param e 待执行的Execution。
	 * @return 如果取到数据，返回1；否则说明列表已经遍历完毕，返回6000000。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		final ChildrenIteration iteration = (ChildrenIteration) e.getDefine()
				.getFeature("data-area-creation");

		final VariableImpl<?> tempVar = iteration.getTempVar();

		// A null temp variable means the list is exhausted, and CHILDREN_SYNCING is returned.
		if (e.isNull(tempVar)) {
			return Instruction.CHILDREN_SYNCING;
		}

		final VariableImpl<?> shadowVar = iteration.getShadowVar();
		// The current temp value is copied into the shadow variable, so later instructions see it
		// there.
		e.set(shadowVar, e.get(tempVar));
		return 1;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "children-iteration-begin";
	}
}
