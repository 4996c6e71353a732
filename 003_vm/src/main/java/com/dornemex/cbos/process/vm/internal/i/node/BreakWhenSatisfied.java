package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.f.advanced.DisableNode;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * 当满足条件，则停止该节点下所有执行。
 *
 */
public final class BreakWhenSatisfied extends AbstractInstruction {

	/** 条件。 */
	private Condition when;

	/**
	 * 指令的构造方法。
	 *
	 * @param when 中断条件。
	 * @param index 指令所偏移的量。
	 */
	public BreakWhenSatisfied(final Condition when, final int index) {
		super(index);
		this.when = when;
	}

	/**
	 * 指令执行方法。
	 *
	 * @param e 流程实例。
	 * @return 满足条件时返回END；否则返回下一条指令。
	 * @throws Exception 可能会抛出异常。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) throws Exception {
		if (when.test(e)) {
			//转向DisableNode特性指定的目标节点
			final DisableNode disableNode = (DisableNode) e.getDefine()
					.getFeature("begin");
			// Without a DisableNode feature nothing is transited, but END is still returned.
			if (disableNode != null) {
				// Each target gets its own transit, so several targets give several paths.
				for (final NodeImpl target : disableNode.getTargets()) {
					Utils.transit(e, target);
				}
			}
			return Instruction.END;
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
		return "break-when";
	}
}
