package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenMultiInstance;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.Collection;

/**
 * 构建多子实例的DataArea（多子实例数量为数组的长度）。
 *
 */
public final class CreateDataArea4MultiInstance extends AbstractInstruction {

	/**
	 * 构造方法。
	 *
	 * @param index 指令映射值。
	 */
	public CreateDataArea4MultiInstance(final int index) {
		super(index);
	}

	/**
	 * 为Master集合中的每个元素构造一个DataArea。
	 *
	 * @param e 待执行的Execution。
	 * @return 指令顺序执行，构造结束后走向下一条指令；集合为空时跳到子节点同步。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		final ChildrenMultiInstance multiInstance = (ChildrenMultiInstance) e
				.getDefine().getFeature("data-area-creation");
		final VariableImpl<?>[] params = multiInstance.getParamVars();
		// There are two extra slots: params.length holds the master shadow and params.length + 1
		// holds the master. For example, 3 params give 5 slots: 0 to 2 params, 3 shadow, 4 master.
		final int[] addresses = new int[params.length + 2];
		for (int i = 0; i < params.length; i++) {
			addresses[i] = params[i].getAddress();
		}

		final Object[] values = new Object[params.length + 2];
		for (int i = 0; i < params.length; i++) {
			values[i] = e.get(params[i]);
		}

		addresses[params.length + 1] = multiInstance.getMasterVar().getAddress();
		// Each child DataArea gets null for the master variable.
		values[params.length + 1] = null;

		final Collection<?> list = e.getDataArea().getCollection(multiInstance.getMasterVar());
		final int shadow = multiInstance.getMasterShadow().getAddress();
		addresses[params.length] = shadow;

		// One DataArea is built per element, and only the shadow slot changes between elements.
		// The same two arrays are passed each time. An empty collection builds none, and the
		// children are skipped as forEach skips them.
		for (final Object v : list) {
			values[params.length] = v;
			new DataAreaImpl(e, e.getDefine().getFlow(), addresses, values);
		}

		//清空输出变量
		for (final VariableImpl<?> v : e.getDefine().getOutput()
				.getTo()) {
			e.clear(v);
		}
		return list.isEmpty() ? Instruction.CHILDREN_SYNCING : 1;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "create-mda-4-children";
	}
}
