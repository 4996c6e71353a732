/*
 * Defers the choice of where an execution goes next. Each of three setDeferredChoice overloads
 * stores a mode string and a set of target ids as properties on the execution. The targets are
 * transitions leaving its node, sibling nodes under the same parent, or existing executions. In
 * invoke, a pending return target in the context takes precedence. Otherwise the stored targets
 * are followed by mode and getLabel() + 2 is returned, and with no stored targets invoke returns
 * 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.HashSet;

/**
 * 延期选择分发指令。
 *
 */
public final class DeferredChoice extends AbstractInstruction {

	/** 转移线模式。 */
	private static String TRANSITION = "T";

	/** 节点模式。 */
	private static String NODE = "N";

	/** Execution模式。 */
	private static String EXECUTION = "E";

	/** 保存模式的属性名。 */
	private static String MODE = "DC_MODE";

	/** 保存目标的属性名。 */
	private static String TARGETS = "DC_TARGET";

	/**
	 * 构造方法。
	 *
	 * @param index 指令映射值。
	 */
	public DeferredChoice(final int index) {
		super(index);
	}

	/**
	 * 设置指定的转移线为延期选择。
	 *
	 * @param e 待执行的Execution。
	 * @param next 可供选择的转移线。
	 */
	public static void setDeferredChoice(
			final ExecutionImpl<NodeImpl> e,
			final TransitionImpl... next) {
		e.setProperty(MODE, TRANSITION);
		final NodeImpl node = e.getDefine();
		final HashSet<String> targets = new HashSet<String>(next.length);
		for (final TransitionImpl t : next) {
			// Every transition must leave this very node, checked by identity. One bad entry
			// throws after MODE has already been set.
			if (node != t.getSource()) {
				throw new RuntimeException("(" + t + ")不是节点(" + node + ")的出口转移！");
			}
			targets.add(t.getId());
		}
		e.setProperty(TARGETS, targets);
	}

	/**
	 * 设置指定的节点为延期选择。
	 *
	 * @param e 待执行的Execution。
	 * @param next 可供选择的节点。
	 */
	public static void setDeferredChoice(
			final ExecutionImpl<NodeImpl> e,
			final NodeImpl... next) {
		e.setProperty(MODE, NODE);
		final NodeImpl p = e.getDefine().getParent();
		// The set's capacity is twice the number of nodes. Duplicate ids collapse in the set
		// either way.
		final HashSet<String> targets = new HashSet<String>(next.length << 1);
		for (final NodeImpl s : next) {
			if (s.getParent() != p) {
				throw new RuntimeException("(" + s + ")与(" + e + ")不属于同一个父节点！");
			}
			targets.add(s.getId());
		}
		e.setProperty(TARGETS, targets);
	}

	/**
	 * 设置指定的Execution为延期选择。
	 *
	 * @param e 待执行的Execution。
	 * @param next 可供选择的执行。
	 */
	public static void setDeferredChoice(
			final ExecutionImpl<NodeImpl> e,
			final ExecutionImpl<NodeImpl>... next) {
		e.setProperty(MODE, EXECUTION);
		final HashSet<String> targets = new HashSet<String>(next.length);
		for (final ExecutionImpl<NodeImpl> s : next) {
			targets.add(s.getId());
			// Each chosen execution records e as its prior, with no transition id.
			s.setPrior(e, null);
		}
		e.setProperty(TARGETS, targets);
	}

	/**
	 * 执行方法。
	 *
	 * @param e 待执行的Execution。
	 * @return 由指令内部控制顺序执行。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		// The return target is read from a context property keyed by this node's id plus
		// #RETURN_TARGET. An empty string counts as none.
		final String key = e.getDefine().getId() + "#RETURN_TARGET";
		final String targetActDefId = (String) e.getContext().getProperty(key);
		if (targetActDefId != null && targetActDefId.length() > 0) {
			// The property is reset to empty, so this jump is taken only once per stored value.
			e.getContext().setProperty(key, "");
			Utils.transit(e, e.getContext().getFlow().getNode(targetActDefId));
			return getLabel() + 2;
		}

		@SuppressWarnings("unchecked")
		final HashSet<String> targets = (HashSet<String>) e.getProperty(TARGETS);
		// No setter has stored targets on this execution, so it simply continues to the next
		// instruction.
		if (targets == null) {
			return 1;
		}
		final String mode = (String) e.getProperty(MODE);
		final FlowImpl flow = e.getContext().getFlow();
		if (TRANSITION.equals(mode)) {
			for (final String id : targets) {
				final TransitionImpl t = (TransitionImpl) flow.getTransition(id);
				Utils.transit(e, t);
			}
		} else if (NODE.equals(mode)) {
			for (final String id : targets) {
				Utils.transit(e, flow.getNode(id));
			}
		} else if (EXECUTION.equals(mode)) {
			final FlowContextImpl ctx = e.getContext();
			for (final String id : targets) {
				final ExecutionImpl<?> next = ctx.getExecution(id);
				if (next == null) {
					throw new RuntimeException("Execution not found. id=" + id);
				}
				// Existing executions are pushed onto the context rather than transited. An id
				// with no matching execution throws.
				ctx.push(next);
			}
		} else {
			throw new RuntimeException("非法模式(" + mode + ")。");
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
		return "deferred-choice";
	}
}
