/*
 * Adapts a variable Listener. It uses the ListenerWrapper constructor that takes no event, so its
 * label is PLUGIN_OFFSET plus the listener's index in the flow, and it passes null as the plugin's
 * second argument.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Listener;

public class VariableListenerWrapper<E extends VariableScopeImpl<E>> extends ListenerWrapper<VariableImpl<E>> {

	public VariableListenerWrapper(Listener<ExecutionImpl<VariableImpl<E>>> plugin, FlowImpl flow) {
		super(plugin, flow);
	}

	@Override
	protected void execute(ExecutionImpl<VariableImpl<E>> e) throws Exception {
		getPlugin().execute(e, null);
	}
	

}
