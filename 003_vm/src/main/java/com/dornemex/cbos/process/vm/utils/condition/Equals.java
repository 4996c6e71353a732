/*
 * Tests whether a variable's current value equals a fixed non-null value; compile binds the
 * variable once and converts the value through the variable type's narrow.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class Equals implements Condition {
	private String var;
	private Object value;
	private Variable<?> variable;

	public Equals(String var, Object value) {
		if (value == null || var == null) {
			throw new NullPointerException();
		}

		this.var = var;
		this.value = value;
	}

	public void compile(VariableScope scope) {
		if (variable != null) {
			throw new RuntimeException("条件被重复使用！");
		}
		variable = scope.retrieveVariable(var);
		value = variable.getType().narrow(null, value);
	}

	public boolean test(Execution<? extends VariableScope> e) {
		// The fixed value is the receiver, so a null current value yields false rather than
		// throwing.
		return value.equals(e.get(variable));
	}
}
