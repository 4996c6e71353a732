/*
 * Negation of a containment test. compile binds the variable once and passes the value through
 * narrow on the element type for multi-valued types, otherwise on the type itself.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.Collection;

public final class NotContains implements Condition {
	private String var;
	private Object value;
	private Variable<?> variable;

	public NotContains(String var, Object value) {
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
		DataType type = variable.getType();
		value = (type.acceptMultiValue() ? type.getElementType() : type).narrow(null, value);
	}

	@SuppressWarnings("unchecked")
	public boolean test(Execution<? extends VariableScope> e) {
		// A Collection returns true when the value is absent; any other current value, null
		// included, returns true unless it equals the fixed value.
		Object o = e.get(variable);
		if (o instanceof Collection<?>) {
			return !((Collection<Object>) o).contains(value);
		}
		return !value.equals(o);
	}
}
