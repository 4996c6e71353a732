/*
 * Holds the offset label that the node instructions share. Subclasses supply invoke and toString,
 * and getLabel is final, so every subclass reports the offset it was constructed with.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * 指令抽象实现类。
 *
 */
public abstract class AbstractInstruction implements Instruction<NodeImpl> {

	/** 指令的偏移量。 */
	private int label;

	/**
	 * 构造方法。
	 *
	 * @param label 指令的偏移量。
	 */
	protected AbstractInstruction(final int label) {
		this.label = label;
	}

	/**
	 * 获取指令偏移量。
	 *
	 * @return 指令偏移量。
	 */
	@Override
	public final int getLabel() {
		return this.label;
	}
}
