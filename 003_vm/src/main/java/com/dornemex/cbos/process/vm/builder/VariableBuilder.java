/*
 * Adds listeners and attributes to a VariableImpl that its owner has already registered.
 * endVariable then returns the owning builder, typed B, so the owner's chain resumes.
 */
package com.dornemex.cbos.process.vm.builder;

import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * E fixes the owner type seen by listeners; B is the builder returned on exit.
 */
public class VariableBuilder<E extends VariableScope, B> {
	private B parentBuilder;
	private VariableImpl<?> var;

	VariableBuilder(B builder, VariableImpl<?> var) {
		this.parentBuilder = builder;
		this.var = var;
	}

	/**
	 * Clears both fields, so any later call on this builder throws NullPointerException.
	 */
	public B endVariable() {
		this.var = null;
		B b = this.parentBuilder;
		this.parentBuilder = null;
		return b;
	}

	public VariableBuilder<E, B> listener(Listener<Execution<Variable<E>>> listener) {
		var.addListener(listener);
		return this;
	}

	public void setAttribute(String name, Object value) {
		var.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return var.getAttribute(name);
	}

	public String getVariableId(){
		return var.getId();
	}
}
