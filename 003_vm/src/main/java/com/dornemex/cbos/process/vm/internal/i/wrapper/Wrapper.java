/*
 * Base for instructions that carry a plugin and a fixed label, both set once in the constructor;
 * the final getters stop subclasses from overriding either one.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;

public abstract class Wrapper<E extends VariableScopeImpl<E>, P> implements Instruction<E> {
	
	private P plugin;
	private int label;

	protected Wrapper(int label, P plugin) {
		this.plugin = plugin;
		this.label = label;
	}
	
	public final P getPlugin() {
		return plugin;
	}
	
	@Override
	public final int getLabel() {
		return label;
	}
	
}
