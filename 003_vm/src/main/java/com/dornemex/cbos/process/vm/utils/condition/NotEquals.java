/*
 * Tests that a variable's current value differs from a fixed non-null value; compile binds the
 * variable once and converts the value through the variable type's narrow.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class NotEquals implements Condition {

	private String var;
	private Object value;
	private Variable<?> variable;

	public NotEquals(String var, Object value) {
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
		// Receiver is the fixed value, so a null current value counts as different and returns
		// true.
		return !value.equals(e.get(variable));
	}
}
