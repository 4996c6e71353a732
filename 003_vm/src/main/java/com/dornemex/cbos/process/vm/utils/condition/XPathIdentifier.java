/*
 * Turns a named variable into a list of string ids by calling a method, chosen by name and taking
 * one String, on the variable's current value with a fixed argument. compile must run against a
 * scope first: it binds the Variable and finds the method by reflection on the variable's value
 * class. getIds then reads that variable from the execution and invokes the method. Equality and
 * hashing use only the variable name, method name and argument, not the compiled state.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.lang.reflect.Method;
import java.util.Objects;

public final class XPathIdentifier implements Identifier {
	private String var;
	private String methodName;
	private Variable<?> v;
	private Method method;
	private String xpath;

	public XPathIdentifier(String var, String methodName, String xpath) {
		if (var == null || methodName == null) {
			throw new NullPointerException();
		}
		this.var = var;
		this.methodName = methodName;
		this.xpath = xpath;
	}

	@Override
	public String[] getIds(Execution<?> e) {
		// The fields v and method are set only by compile, so this relies on compile having run.
		Object o = e.get(this.v);
		// 变量没有值
		if (o == null) {
			return Consts.EMPTY_STR_ARRAY;
		}
		try {
			// Any failure of the invoke, including an exception thrown by the method itself, is
			// rethrown with the argument, variable, value and method name in the message.
			return Utils.toStringArray(this.method.invoke(o, this.xpath));
		} catch (Exception ex) {
			throw new RuntimeException("使用参数(" + this.xpath + ")访问变量(" + var + ")值(" + o + ")的方法("
					+ this.methodName + ")失败");
		}
	}

	@Override
	public void compile(VariableScope scope) {
		// compile may be called once per scope that uses this identifier. Getting the same
		// Variable instance again is a no-op, and a different one is a conflict.
		Variable<?> v = scope.retrieveVariable(this.var);
		// 已经编译
		if (v == this.v) {
			return;
		}
		// 已经有不同v变量
		if (this.v != null) {
			throw new RuntimeException("变量冲突，应用本标识的各变量范围有不同的(" + this.var + ")变量．");
		}
		this.v = v;
		Class<?> type = v.getType().getValueClass();
		try {
			// getMethod finds only public methods, inherited ones included, whose single parameter
			// is exactly String.
			this.method = type.getMethod(this.methodName, String.class);
		} catch (Exception e) {
			throw new RuntimeException("变量(" + this.var + ")没有方法(" + this.methodName
					+ ")。");
		}
		// getIds needs a value to convert, so a void method is rejected here and not at call time.
		if (this.method.getReturnType() == void.class) {
			throw new RuntimeException("变量(" + this.var + ")的方法("
					+ this.methodName + ")没有返回值。");
		}

	}

	@Override
	public int hashCode() {
		// xpath may be null, hence Objects.hashCode. The constructor guarantees that var and
		// methodName are non-null.
		return var.hashCode() ^ methodName.hashCode() ^ Objects.hashCode(xpath);
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null || obj.getClass() != XPathIdentifier.class) {
			return false;
		}
		XPathIdentifier i = (XPathIdentifier) obj;
		return i.var.equals(this.var) && i.methodName.equals(this.methodName)
				&& Objects.equals(i.xpath, this.xpath);
	}

	@Override
	public String toString() {
		return var + "#" + methodName;
	}
}
