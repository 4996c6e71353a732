/*
 * Starts chosen child nodes later. setDeferredChoice stores the ids of children of the execution's
 * node under DD_TARGET. invoke creates one new execution from e for each stored id, pushes each
 * onto the context and returns getLabel() + 2. With no stored ids, invoke returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.Collection;
import java.util.HashSet;

/**
 * 延期分发。
 *
 */
public final class DeferredDispatch extends AbstractInstruction {

	/** 保存目标的属性名。 */
	private static String TARGETS = "DD_TARGET";

	/**
	 * 构造方法。
	 *
	 * @param index 指令映射值。
	 */
	public DeferredDispatch(final int index) {
		super(index);
	}

	/**
	 * 执行方法。
	 *
	 * @param e 待执行的Execution。
	 * @return 由指令内部控制顺序执行。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		final Collection<String> targets = (Collection<String>) e
				.getProperty(TARGETS);

		if (targets == null) {
			return 1;
		}

		final FlowImpl flow = e.getDefine().getFlow();
		final DataAreaImpl dataArea = e.getDataArea();
		final FlowContextImpl ctx = e.getContext();
		for (final String id : targets) {
			// Every new execution is given the same DataArea object as e, and no prior or
			// transition id.
			final ExecutionImpl<NodeImpl> next = new ExecutionImpl<NodeImpl>(
				e, flow.getNode(id), dataArea, null, null);
			ctx.push(next);
		}
		return getLabel() + 2;
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "deferred-dispatch";
	}

	/**
	 * 设置延期分发。
	 *
	 * @param e 待执行的Execution。
	 * @param children 可供选择的子节点。
	 */
	public static void setDeferredChoice(
			final ExecutionImpl<NodeImpl> e,
			final NodeImpl... children) {
		final NodeImpl p = e.getDefine();
		final HashSet<String> targets = new HashSet<String>(children.length << 1);
		for (final NodeImpl s : children) {
			// Unlike DeferredChoice's node overload, which checks for siblings, the targets here
			// must be direct children of this node, compared by identity.
			if (s.getParent() != p) {
				throw new RuntimeException("(" + s + ")不属于("
						+ p + ")的子节点！");
			}
			targets.add(s.getId());
		}
		e.setProperty(TARGETS, targets);
	}
}
