/*
 * Adapts a group-scope Listener. Unlike the flow, node and variable wrappers, which pass null, it
 * gives the plugin the scope execution together with that execution's parent.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.GroupImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.plugin.Listener;

public class ScopeListenerWrapper extends ListenerWrapper<GroupImpl> {

	public ScopeListenerWrapper(Event<Node> e, Listener<ExecutionImpl<GroupImpl>> plugin, FlowImpl flow) {
		super(e, plugin, flow);
	}

	@Override
	protected void execute(ExecutionImpl<GroupImpl> e) throws Exception {
		// If getParent() returns null, the plugin receives null as its second argument.
		getPlugin().execute(e, e.getParent());
	}
}
