/*
 * Tests whether a variable's current value is strictly below a fixed value; compile binds the
 * variable once and narrows the value through its type before test casts it to Comparable.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class LessThan implements Condition {
	private String var;
	private Object value;
	private Variable<?> variable;

	public LessThan(String var, Object value) {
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
		// Receiver is the fixed value, so above zero means current is smaller: value 5, current 5
		// gives 0 and false.
		return ((Comparable<Object>) value).compareTo(e.get(variable)) > 0;
	}
}
