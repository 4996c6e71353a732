package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

/**
 * 检查错误传递Flag。
 * <p>设置了Flag的Execution会跳过下一条指令。
 *
 */
public final class CheckErrorDeliver extends AbstractInstruction {

	/** Flag。 */
	private static final String FLAG = "$ced$";

	/**
	 * 设置Flag。
	 *
	 * @param e 待设置Flag的Execution。
	 */
	public static void disable(final ExecutionImpl<NodeImpl> e) {
		// Any non-null value sets the flag. The value itself is never read, and nothing here
		// clears it.
		e.setProperty(FLAG, "T");
	}

	/**
	 * 构造方法。
	 *
	 * @param index 指令偏移值。
	 */
	public CheckErrorDeliver(final int index) {
		super(index);
	}

	/**
	 * 执行方法。
	 *
	 * @param e 待执行Execution。
	 * @return 检查Flag，如果设置Flag则跳过下条指令；否则不跳过。
	 */
	@Override
	public int invoke(final ExecutionImpl<NodeImpl> e) {
		if (e.getProperty(FLAG) != null) {
			// Returns the label plus two, unlike the 1 returned when the flag is absent.
			return getLabel() + 2;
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
		return "check-error-deliver";
	}
}
