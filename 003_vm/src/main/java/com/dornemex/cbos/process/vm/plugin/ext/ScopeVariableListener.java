/*
 * Abstract base for listeners that receive an execution of a Group-level Variable; getId returns
 * null unless a subclass overrides it.
 */
package com.dornemex.cbos.process.vm.plugin.ext;

import com.dornemex.cbos.process.vm.model.Group;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 域变量监听器
 * 
 * 
 */
public abstract class ScopeVariableListener implements Listener<Execution<Variable<Group>>> {
	@Override
	public String getId() {
		return null;
	}
}
