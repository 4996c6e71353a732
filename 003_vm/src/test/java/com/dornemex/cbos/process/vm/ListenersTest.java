/*
 * Checks that listeners on a flow, a variable, a node and a group fire in a fixed order, each
 * appending to the shared trace list from the base class. Every listener factory returns an
 * anonymous listener whose compile step is empty and whose execute step only records a tag. The
 * group test also checks that a group's variables reach only the nodes that join the group, which
 * the builder enforces when end() builds the flow.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.FlowEvents;
import com.dornemex.cbos.process.vm.model.Group;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.NodeEvents;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.ext.FlowListener;
import com.dornemex.cbos.process.vm.plugin.ext.FlowVariableListener;
import com.dornemex.cbos.process.vm.plugin.ext.NodeListener;
import com.dornemex.cbos.process.vm.plugin.ext.ScopeListener;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.runtime.Profile;
import com.dornemex.cbos.process.vm.utils.app.Add;

/**
 * Listeners and groups.
 */
public class ListenersTest extends FlowTestBase {

	FlowListener onFlow(String tag) {
		return new FlowListener() {
			public void compile(VariableScope vs) {
			}

			public void execute(Execution<Flow> e, Execution<?> caller) {
				trace.add(tag);
			}
		};
	}

	/**
	 * Records the tag with the variable's current value, read through the execution's own
	 * definition, so "v1=1" means x held 1 when the listener ran.
	 */
	FlowVariableListener onVariable(String tag) {
		return new FlowVariableListener() {
			public void compile(VariableScope vs) {
			}

			public void execute(Execution<Variable<Flow>> e, Execution<?> caller) {
				trace.add(tag + "=" + e.get(e.getDefine()));
			}
		};
	}

	@Test
	public void flowNodeAndVariableListeners() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).listener(onVariable("v1")).listener(onVariable("v2"))
				.endVariable();
		b.listener(FlowEvents.ON_STARTED, onFlow("started"));
		b.listener(FlowEvents.ON_COMPLETED, onFlow("done1"));
		b.listener(FlowEvents.ON_COMPLETED, onFlow("done2"));
		b.node("a", "a").biz(new Add("x", 1)).listener(NodeEvents.ON_COMPLETED, new NodeListener() {
			public void compile(VariableScope vs) {
			}

			public void execute(Execution<Node> e, Execution<?> caller) {
				trace.add("node " + e.getDefine().getId());
			}
		}).endNode();
		ByteArrayOutputStream debug = new ByteArrayOutputStream();
		// Debug output goes into a buffer so the "end-flow" lines can be counted, and the finally
		// block removes it even when execute throws.
		Profile.OUTPUT.set(new PrintStream(debug, true));
		try {
			FlowContext ctx = b.end().newInstance();
			ctx.setProfile(Profile.DEBUG);
			ctx.execute();
		} finally {
			Profile.OUTPUT.remove();
		}
		// The node's completed listener runs before both variable listeners, and the flow's
		// completion listeners run in the order they were added.
		assertEquals(List.of("started", "node a", "v1=1", "v2=1", "done1", "done2"), trace);
		// Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
		// the number of occurrences, which must be exactly one.
		assertEquals("the flow ends once", 1, debug.toString().split("end-flow", -1).length - 1);
	}

	@Test
	public void groupsShareVariablesAndListeners() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("out", "out", "out", DataTypes.INTEGER, 0).endVariable();
		b.output("out");
		b.group("g", "g").variable("n", "n", "n", DataTypes.INTEGER, 10).endVariable()
				.listener(NodeEvents.ON_COMPLETED, new ScopeListener() {
					public void compile(VariableScope vs) {
					}

					// The caller is the node execution that completed, which is how the listener
					// can report the node id and read n through it.
					public void execute(Execution<Group> e, Execution<?> caller) {
						trace.add("group " + caller.getDefine().getId() + " n=" + caller.get("n"));
					}
				}).endScope();
		b.node("a", "a").biz(new Add("n", 1)).joinScope("g").endNode();
		// c writes n + 5 into out without changing n, so out becomes 11 + 5 = 16 while n stays 11
		// for both listener calls.
		b.node("c", "c").biz(new Add("n", 5, "out")).joinScope("g").endNode();
		chain(b, "a", "c");
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		assertEquals(List.of(16), ctx.getOutput());
		assertEquals(List.of("group a n=11", "group c n=11"), trace);

		FlowBuilder bad = FlowBuilder.newBuilder("f", "f");
		bad.group("g", "g").variable("n", "n", "n", DataTypes.INTEGER, 10).endVariable().endScope();
		// Node a does not join g, so n is out of its reach and building the flow must throw.
		bad.node("a", "a").biz(new Add("n", 1)).endNode();
		try {
			bad.end();
			fail("n is not visible outside the group");
		} catch (RuntimeException expected) {
		}
	}
}
