/*
 * Yields the current value of a variable as string ids. compile binds the variable and allows
 * repeat compiles only against scopes resolving the same Variable instance; equality and hashing
 * use only the variable name.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class SimpleIdentifier implements Identifier {

	private String var;
	private Variable<?> variable;

	public SimpleIdentifier(String var) {
		if (var == null) {
			throw new NullPointerException();
		}

		this.var = var;
	}

	public String[] getIds(Execution<?> e) {
		// Collections and arrays give one id per element, a null value gives none, and other
		// objects give a single toString id.
		return Utils.toStringArray(e.get(variable));
	}

	public void compile(VariableScope scope) {
		Variable<?> scopeVariable = scope.retrieveVariable(var);
		// The same instance from another scope is accepted silently, but a different one throws,
		// so all scopes sharing this identifier must agree on it.
		if (scopeVariable == this.variable) {
			return;
		}
		if (this.variable != null) {
			throw new RuntimeException("变量冲突，应用本标识的各变量范围有不同的(" + var + ")变量．");
		}
		this.variable = scopeVariable;
	}

	@Override
	public int hashCode() {
		return var.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == SimpleIdentifier.class) {
			return ((SimpleIdentifier) obj).var.equals(var);
		}
		return false;
	}

	@Override
	public String toString() {
		return var;
	}
}
