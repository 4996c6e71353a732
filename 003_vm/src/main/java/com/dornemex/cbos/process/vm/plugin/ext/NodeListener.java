/*
 * Abstract base for listeners that receive a Node execution; getId returns null unless a subclass
 * overrides it.
 */
package com.dornemex.cbos.process.vm.plugin.ext;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 节点监听器
 * 
 * 
 */
public abstract class NodeListener implements Listener<Execution<Node>> {	
	@Override
	public String getId() {
		return null;
	}
}
