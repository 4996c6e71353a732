/*
 * Tests whether a variable's current runtime value is an instance of a given class; compile only
 * binds the variable, and a second compile throws.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class InstanceOf implements Condition {
	private String var;
	private Variable<?> variable;
	private Class<?> cls;

	public InstanceOf(String var, Class<?> cls) {
		if (var == null || cls == null) {
			throw new NullPointerException();
		}

		this.var = var;
		this.cls = cls;
	}

	public void compile(VariableScope scope) {
		if (variable != null) {
			throw new RuntimeException("条件被重复使用！");
		}
		// No value is narrowed here; the class is checked against whatever object the execution
		// holds.
		variable = scope.retrieveVariable(var);
	}

	public boolean test(Execution<? extends VariableScope> e) {
		Object o = e.get(variable);
		// An unset variable is treated as not matching any class.
		if (o == null) {
			return false;
		}
		return cls.isInstance(o);
	}
}
