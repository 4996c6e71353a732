/*
 * Starts a Task plugin by looking up its start(Execution) method on the plugin's runtime class and
 * calling it through ObjectFactory.invokeRequired with the node execution. The label is
 * APP_BIZ_STARTED, the same one ApplicationWrapper uses.
 */
package com.dornemex.cbos.process.vm.internal.i.wrapper;

import com.dornemex.bos.util.rpc.ObjectFactory;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Task;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.lang.reflect.Method;

public class TaskWrapper implements Instruction<NodeImpl> {

	private Task task;

	public TaskWrapper(Task task) {
		this.task = task;
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		Class<?> cls = task.getClass();
		Class<?>[] types = {Execution.class};
		// The method is resolved again by name on each run, against the concrete class rather than
		// the Task type.
		Method method = ObjectFactory.getMethod(cls, "start", types);
		ObjectFactory.invokeRequired(task, method, new Object[]{e});
		return 1;
	}

	@Override
	public int getLabel() {
		return Instruction.APP_BIZ_STARTED;
	}

	@Override
	public String toString() {
		return "start-task(" + task.getClass().getSimpleName() + ")";
	}
}
