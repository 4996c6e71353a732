/*
 * Abstract base for listeners that receive an execution of a Node-level Variable; getId returns
 * null unless a subclass overrides it.
 */
package com.dornemex.cbos.process.vm.plugin.ext;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 节点变量监听器
 * 
 * 
 */
public abstract class NodeVariableListener implements Listener<Execution<Variable<Node>>> {
	@Override
	public String getId() {
		return null;
	}}
