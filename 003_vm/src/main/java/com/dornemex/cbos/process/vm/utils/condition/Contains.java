/*
 * Tests whether a variable's current value contains a fixed value, or equals it when the value is
 * not a collection. compile must run once before test: it binds the variable from the scope and
 * passes the value through narrow on the variable's element type (multi-valued types) or on the
 * type itself.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.Collection;

public final class Contains implements Condition {
	private String var;
	private Object value;
	private Variable<?> variable;

	public Contains(String var, Object value) {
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
		// A Collection is checked with contains; anything else, null included, falls to
		// value.equals, which gives false for null.
		Object o = e.get(variable);
		if (o instanceof Collection<?>) {
			return ((Collection<Object>) o).contains(value);
		}
		return value.equals(o);
	}
}
