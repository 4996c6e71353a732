/*
 * Tests whether a variable's current value is at least a fixed value. compile binds the variable
 * once and converts the value through the variable type's narrow; test then relies on that value
 * being Comparable.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class GreaterOrEquals implements Condition {
	private String var;
	private Object value;
	private Variable<?> variable;

	public GreaterOrEquals(short index, String var, Object value) {
		if (value == null || var == null) {
			throw new NullPointerException();
		}

		this.var = var;
		this.value = value;
	}

	@SuppressWarnings("unchecked")
	public void compile(VariableScope scope) {
		if (variable != null) {
			throw new RuntimeException("条件被重复使用！");
		}
		variable = scope.retrieveVariable(var);
		value = variable.getType().narrow(null, value);
	}

	@SuppressWarnings("unchecked")
	public boolean test(Execution<? extends VariableScope> e) {
		// The fixed value is the receiver, so the sign is flipped: value 5 against current 7 gives
		// a negative result, so it returns true.
		return ((Comparable<Object>) value).compareTo(e.get(variable)) <= 0;
	}
}
