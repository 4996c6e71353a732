/*
 * Yields string ids by reading a property of a variable's current value through reflection.
 * compile resolves the variable and looks up a no-argument public method on the type's value
 * class; getIds later invokes it and flattens the result with Utils.toStringArray. Equality and
 * hashing use only the variable name and property, so identifiers for the same pair are
 * interchangeable.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.lang.reflect.Method;

public final class PropertyIdentifier implements Identifier {
	private String var;
	private String property;
	private Variable<?> variable;
	private Method method;

	public PropertyIdentifier(String var, String property) {
		if (var == null || property == null) {
			throw new NullPointerException();
		}
		this.var = var;
		this.property = property;
	}

	/**
	 * Requires compile first, since both variable and method are set there; a null value yields an
	 * empty array.
	 */
	public String[] getIds(Execution<?> e) {
		Object o = e.get(variable);
		if (o == null) {
			return Consts.EMPTY_STR_ARRAY;
		}
		try {
			// Any reflective failure, including an exception thrown by the getter, surfaces as a
			// RuntimeException naming the variable, value and property.
			return Utils.toStringArray(method.invoke(o));
		} catch (Exception e1) {
			throw new RuntimeException("访问变量(" + var + ")值(" + o + ")属性(" + property + ")失败");
		}
	}

	/**
	 * Can be compiled against several scopes as long as each resolves the same Variable instance;
	 * the early return skips the method lookup, and a different instance throws.
	 */
	public void compile(VariableScope scope) {
		Variable<?> scopeVariable = scope.retrieveVariable(var);
		if (scopeVariable == this.variable) {
			return;
		}
		if (this.variable != null) {
			throw new RuntimeException("变量冲突，应用本标识的各变量范围有不同的(" + var + ")变量．");
		}
		this.variable = scopeVariable;
		Class<?> type = scopeVariable.getType().getValueClass();
		// try the bean getter first, then a method named like the property
		String methodName = "get" + property.substring(0, 1).toUpperCase() + property.substring(1);
		try {
			method = type.getMethod(methodName);
		} catch (Exception e) {
			try {
				method = type.getMethod(property);
			} catch (Exception e1) {
				throw new RuntimeException("变量(" + var + ")没有属性(" + property + ")。");
			}
		}
		// A method returning void cannot supply ids, so it is rejected at compile time rather than
		// at getIds.
		if (method.getReturnType() == void.class) {
			throw new RuntimeException("变量(" + var + ")的属性(" + property + ")没有返回值。");
		}
	}

	@Override
	public int hashCode() {
		return var.hashCode() ^ property.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != PropertyIdentifier.class) {
			return false;
		}
		PropertyIdentifier i = (PropertyIdentifier) obj;
		return i.var.equals(var) && i.property.equals(property);
	}

	@Override
	public String toString() {
		return var + "#" + property;
	}
}
