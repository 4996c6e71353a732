/*
 * Abstract base for listeners that receive a Flow execution; getId returns null unless a subclass
 * overrides it.
 */
package com.dornemex.cbos.process.vm.plugin.ext;

import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 分系监听器
 * 
 * 
 */
public abstract class FlowListener implements Listener<Execution<Flow>> {
	@Override
	public String getId() {
		return null;
	}
}
