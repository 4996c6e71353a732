/*
 * Adapts a flow-level Listener to an instruction. The label comes from the event and the
 * listener's index, and execute passes null as the listener's second argument.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.plugin.Listener;

public class FlowListenerWrapper extends ListenerWrapper<FlowImpl> {

	public FlowListenerWrapper(Event<Flow> e, Listener<ExecutionImpl<FlowImpl>> plugin, FlowImpl flow) {
		super(e, plugin, flow);
	}

	@Override
	protected void execute(ExecutionImpl<FlowImpl> e) throws Exception {
		getPlugin().execute(e, null);
	}

}
