/*
 * Abstract base for listeners that receive a Group execution; getId returns null unless a subclass
 * overrides it.
 */
package com.dornemex.cbos.process.vm.plugin.ext;

import com.dornemex.cbos.process.vm.model.Group;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 域监听器
 * 
 * 
 */
public abstract class ScopeListener implements Listener<Execution<Group>> {
	@Override
	public String getId() {
		return null;
	}
}
