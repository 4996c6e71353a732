/*
 * Clears a fixed list of data-area variables that is given at construction, then returns 1.
 * toString lists the variables in order.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 清空指定的变量。
 *
 */
public final class ClearVariables extends AbstractInstruction {

	/** 待清空的变量。 */
	private VariableImpl<?>[] vars;

	/**
	 * 指令构造方法。
	 *
	 * @param vars 待清空的数据区对应变量。
	 * @param index 指令偏移量。
	 */
	public ClearVariables(final VariableImpl<?>[] vars, final int index) {
		super(index);
		this.vars = vars;
	}

	/**
	 * 执行方法。
	 *
	 * @param e 待执行的Execution。
	 * @return 清空变量数据，并返回下条指令。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		// An empty array clears nothing and still returns 1.
		for (final VariableImpl<?> v : vars) {
			e.clear(v);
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
		// Builds, for example, clear-variable[a, b] for variables that print as a and b. The
		// separator is added only before the second and later entries.
		final StringBuilder sb = new StringBuilder();
		for (final VariableImpl<?> v : vars) {
			if (sb.length() > 0) {
				sb.append(", ");
			}
			sb.append(v);
		}
		return "clear-variable[" + sb + "]";
	}
}
