package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.bos.util.rpc.ObjectFactory;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.lang.reflect.Method;

/**
 * Runs an Application plugin by looking up its public invoke(Execution) method on the plugin's
 * runtime class with reflection and calling it through ObjectFactory.invokeRequired with the node
 * execution. It reports the APP_BIZ_STARTED label, the same one TaskWrapper reports.
 */
public class ApplicationWrapper implements Instruction<NodeImpl> {

	private Application app;

	public ApplicationWrapper(Application app) {
		this.app = app;
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		Class<?> cls = app.getClass();
		Class<?>[] types = {Execution.class};
		// The method is looked up again on every run; nothing is cached.
		Method method = ObjectFactory.getMethod(cls, "invoke", types);
		ObjectFactory.invokeRequired(app, method, new Object[]{e});
		return 1;
	}

	@Override
	public int getLabel() {
		return Instruction.APP_BIZ_STARTED;
	}

	@Override
	public String toString() {
		return "invoke-application(" + app.getClass().getSimpleName() + ")";
	}
}
