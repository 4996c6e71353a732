/*
 * Yields one id naming the runtime class of a variable's current value. compile binds the variable
 * and accepts repeat compiles only if each scope resolves the same Variable instance; getId builds
 * the id from a class's simple name and package, and equality uses only the variable name.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class TypeIdentifier implements Identifier {
	private String var;
	private Variable<?> variable;

	public TypeIdentifier(String var) {
		if (var == null) {
			throw new NullPointerException();
		}

		this.var = var;
	}

	public String[] getIds(Execution<?> e) {
		Object o = e.get(variable);
		if (o == null) {
			return Consts.EMPTY_STR_ARRAY;
		}
		// The id comes from the runtime class, not the declared variable type, so a subclass value
		// gives the subclass's id.
		return new String[] { getId(o.getClass()) };

	}

	public void compile(VariableScope scope) {
		Variable<?> scopeVariable = scope.retrieveVariable(var);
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
		// Adding 1 keeps this hash apart from SimpleIdentifier's hash for the same variable name.
		return var.hashCode() + 1;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj != null && obj.getClass() == TypeIdentifier.class) {
			return ((TypeIdentifier) obj).var.equals(var);
		}
		return false;
	}

	@Override
	public String toString() {
		return var + "#class";
	}

	public static String getId(Class<?> cls) {
		return cls.getSimpleName() + "@" + cls.getPackageName();
	}
}
