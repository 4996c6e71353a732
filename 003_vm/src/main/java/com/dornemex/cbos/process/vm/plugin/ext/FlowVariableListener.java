/*
 * Abstract base for listeners that receive an execution of a Flow-level Variable; getId returns
 * null unless a subclass overrides it.
 */
package com.dornemex.cbos.process.vm.plugin.ext;

import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 分系变量监听器
 * 
 * 
 */
public abstract class FlowVariableListener implements Listener<Execution<Variable<Flow>>> {
	@Override
	public String getId() {
		return null;
	}
}
