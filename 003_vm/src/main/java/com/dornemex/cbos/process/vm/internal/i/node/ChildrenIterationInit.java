/*
 * Prepares a child iteration. invoke reads the ChildrenIteration feature of the node, copies each
 * element of the master collection into the temp variable, and returns 1. ChildrenIterationBegin
 * later reads that temp variable and treats null as the end of the list.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenIteration;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 遍历子节点初始化。
 *
 */
public final class ChildrenIterationInit extends AbstractInstruction {

	/**
	 * 构造方法。
	 *
	 * @param index 指令映射值。
	 */
	public ChildrenIterationInit(final int index) {
		super(index);
	}

	/**
	 * 把Master中的数据复制到temp中。
	 *
	 * @param e 待执行的Execution。
	 * @return 本方法为顺序执行，成功后返回下一个指令。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		final ChildrenIteration iteration = (ChildrenIteration) e.getDefine()
				.getFeature("data-area-creation");

		final VariableImpl<?> masterVar = iteration.getMasterVar();
		final VariableImpl<?> tempVar = iteration.getTempVar();
		// Each element is set into the same temp variable in turn, and an empty master collection
		// leaves it untouched.
		for (final Object v : e.getDataArea().getCollection(
				masterVar)) {
			e.set(tempVar, v);
		}
		return 1;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "children-iteration-init";
	}
}
