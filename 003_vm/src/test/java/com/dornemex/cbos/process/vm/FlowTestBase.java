package com.dornemex.cbos.process.vm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.plugin.Task;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * Helpers for the flow tests: every node built with {@link #node} records its id when it runs.
 */
public abstract class FlowTestBase {

	protected final List<String> trace = new ArrayList<String>();

	/** Node id to the id of its last execution that started a {@link #task()}. */
	protected final Map<String, String> started = new HashMap<String, String>();

	/**
	 * A task that records "node!" and the execution id, to be signalled later.
	 */
	protected Task task() {
		return new Task() {
			public void compile(VariableScope vs) {
			}

			public void start(Execution<? extends Node> e) {
				trace.add(e.getDefine().getId() + "!");
				started.put(e.getDefine().getId(), e.getId());
			}
		};
	}

	/**
	 * A node whose task halts until it is signalled.
	 */
	protected NodeBuilder halting(FlowBuilder b, String id) {
		return b.node(id, id).biz(task()).haltOnStarted();
	}

	protected Application record() {
		return new Application() {
			public void compile(VariableScope vs) {
			}

			public void invoke(Execution<? extends Node> e) {
				trace.add(e.getDefine().getId());
			}
		};
	}

	/**
	 * Adds one to an INTEGER variable and records "node:value".
	 */
	protected Application count(String var) {
		return new Application() {
			public void compile(VariableScope vs) {
			}

			public void invoke(Execution<? extends Node> e) {
				int v = (Integer) e.get(var) + 1;
				e.set(var, v);
				trace.add(e.getDefine().getId() + ":" + v);
			}
		};
	}

	/**
	 * Records "node=value" of a variable.
	 */
	protected Application show(String var) {
		return new Application() {
			public void compile(VariableScope vs) {
			}

			public void invoke(Execution<? extends Node> e) {
				trace.add(e.getDefine().getId() + "=" + e.get(var));
			}
		};
	}

	protected NodeBuilder node(FlowBuilder b, String id) {
		return b.node(id, id).biz(record());
	}

	protected NodeBuilder child(NodeBuilder parent, String id) {
		return parent.child(id, id).biz(record());
	}

	/**
	 * A chain of transitions, without conditions, through the given nodes.
	 */
	protected void chain(FlowBuilder b, String... ids) {
		for (int i = 1; i < ids.length; i++)
			b.transition(ids[i - 1] + ids[i], "", ids[i - 1], ids[i], null);
	}
}
