/*
 * Tests that a variable holds nothing: compile binds it once, and test treats an empty collection
 * the same as null.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.Collection;

public final class IsNull implements Condition {

	private String var;
	private Variable<?> variable;

	public IsNull(String var) {
		if (var == null) {
			throw new NullPointerException();
		}

		this.var = var;
	}

	public void compile(VariableScope scope) {
		if (variable != null) {
			throw new RuntimeException("条件被重复使用！");
		}

		variable = scope.retrieveVariable(var);
	}

	public boolean test(Execution<? extends VariableScope> e) {
		Object o = e.get(variable);
		// An empty collection counts as null here, so a list of size 0 yields true.
		if (o instanceof Collection<?>) {
			return ((Collection<?>) o).size() == 0;
		}
		return null == o;
	}
}
