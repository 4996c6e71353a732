/*
 * Negates a wrapped condition, passing compile through so the inner condition binds its variable,
 * and letting exceptions from its test propagate.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.Execution;

public final class Not implements Condition {

	private Condition condition;

	public Not(Condition condition) {
		if (condition == null) {
			throw new NullPointerException();
		}
		this.condition = condition;
	}

	public void compile(VariableScope scope) {
		condition.compile(scope);
	}

	public boolean test(Execution<? extends VariableScope> e) throws Exception {
		return !condition.test(e);
	}
}
