package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.LinkedList;
import java.util.List;

/**
 * 如果有相同的节点定义没有结束，则向当前的Execution发射信号。
 *
 */
public final class Dispatch2NotClosed extends AbstractInstruction {

	/** Prior。 */
	private static final String EXECUTED_PRIORS = "EXECUTED_PRIORS";

	/** 是否为Join模式。 */
	private boolean forJoin;

	/**
	 * 构造方法。
	 *
	 * @param index 指令映射偏移量。
	 * @param forJoin 是否为Join模式。
	 */
	public Dispatch2NotClosed(final int index, final boolean forJoin) {
		super(index);
		this.forJoin = forJoin;
	}


	/**
	 * 执行方法。
	 *
	 * @param e 待执行的Execution。
	 * @return 如果兄弟节点有相同的节点定义却没有结束，则向它发射信号并返回0；否则返回下一条指令。
	 * @throws Exception 未知异常。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) throws Exception {
		final NodeImpl node = e.getDefine();
		final DataAreaImpl dataArea = e.getDataArea();
		for (final ExecutionImpl<?> sibling : e.getParent().getChildren()) {
			// A sibling qualifies only if all of these hold: it has the same node definition, is
			// not closed, and shares this DataArea. It must also not be e, not be at this
			// instruction, and not carry "$append$" equal to "true".
			if (!node.equals(sibling.getDefine())
					|| sibling.isClosed()
					|| dataArea != sibling.getDataArea() //检查数据一致性（因为多子实例可以产生同样的节点定义）
					|| sibling == e
					|| (sibling.current() == this
						|| "true".equals(sibling.getProperty("$append$")))) {
				//排除自身、正在执行本指令的以及已追加的Execution
				continue;
			}
			// The first qualifying sibling takes over. It inherits e's priors and entry transition
			// and is pushed; e then ends and 0 is returned.
			signalNotClosed(e, sibling);
			// e's entry transition is recorded on the sibling before e ends.
			setPrior4Join(e, sibling);
			e.end();
			return 0;
		}
		setPrior4Join(e);
		return 1;
	}

	/**
	 * 可能的情形。
	 * <ul>
	 * <li>兄弟中有未结束的Execution（它的节点定义也必须与e(当前执行的定义)相同）。
	 * 节点定义相同的理由: 多子实例可以产生相同嵌套流程的子流程路由类节点。</li>
	 * </ul>
	 *
	 * @param e 待执行的Execution。
	 */
	private void setPrior4Join(final ExecutionImpl<NodeImpl> e) {
		if (forJoin) {
			// The first arrival creates the list; later arrivals append to the existing one.
			List<String> executed = getExecutedPriorTransitions(e);
			if (executed == null) {
				executed = new LinkedList<String>();
			}
			final String id = e.getEntryTransitionId();
			if (id != null) {
				executed.add(id);
			}
			// With forJoin false nothing is recorded at all.
			e.setProperty(EXECUTED_PRIORS, executed);
		}
	}

	/**
	 * 可能的情形。
	 * <ul>
	 * <li>兄弟中有未结束的Execution（它的节点定义也必须与e(当前执行的定义)相同）。</li>
	 * </ul>
	 *
	 * @param e 正在执行的Execution。
	 * @param sibling 兄弟Execution。
	 */
	private void setPrior4Join(
			final ExecutionImpl<NodeImpl> e,
			final ExecutionImpl<?> sibling) {
		if (forJoin) {
			// The sibling's list must already exist, stored when the sibling itself passed this
			// instruction.
			final List<String> executed = getExecutedPriorTransitions(sibling);
			final String id = e.getEntryTransitionId();
			if (id != null) {
				// A null entry transition adds nothing.
				executed.add(id);
			}
		}
	}

	/**
	 * 可能的情形。
	 * <ul>
	 * <li>兄弟中有未结束的Execution（它的节点定义也必须与e(当前执行的定义)相同）。
	 * 节点定义相同的理由: 多子实例可以产生相同嵌套流程的子流程路由类节点。</li>
	 * </ul>
	 *
	 * @param e  准备执行的Execution。
	 * @param sibling 兄弟Execution。
	 * @throws Exception 未知异常。
	 */
	private void signalNotClosed(
			final ExecutionImpl<NodeImpl> e,
			final ExecutionImpl<?> sibling) throws Exception {
		// The sibling takes over e's prior execution ids and entry transition.
		sibling.setPrior(e.getPriorExecutionIds(), e.getEntryTransitionId());
		final Synchronizer sync = e.getDefine().getFlow().getSynchronizer();
		// The synchronizer is optional. begin is called with true only when the flow has one.
		if (sync != null) {
			sync.begin((Execution) sibling, true);
		}
		// The sibling is pushed last, after its priors and the synchronizer are set.
		e.getContext().push(sibling);
	}

	/**
	 * 获得Prior。
	 *
	 * @param e 待Prior的Execution。
	 * @return 返回Prior。
	 */
	static List<String> getExecutedPriorTransitions(
			final ExecutionImpl<?> e) {
		return (List<String>) e.getProperty(EXECUTED_PRIORS);
	}

	/**
	 * 设置Prior。
	 *
	 * @param e 待设置Prior的Execution。
	 * @param executed 设置的值。
	 */
	static void setExecutedPriorTransitions(
			final ExecutionImpl<?> e,
			final List<String> executed) {
		e.setProperty(EXECUTED_PRIORS, executed);
	}

	/**
	 * 返回指令标识。
	 *
	 * @return 指令标识。
	 */
	@Override
	public String toString() {
		return "dispatch-2-not-closed";
	}
}
