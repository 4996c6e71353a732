/*
 * Adapts a node-level Listener to an instruction, calling the plugin with the node execution and
 * null as the second argument.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.plugin.Listener;

public class NodeListenerWrapper extends ListenerWrapper<NodeImpl> {

	public NodeListenerWrapper(Event<Node> e, Listener<ExecutionImpl<NodeImpl>> plugin, FlowImpl flow) {
		super(e, plugin, flow);
	}

	@Override
	protected void execute(ExecutionImpl<NodeImpl> e) throws Exception {
		getPlugin().execute(e, null);
	}
}
