/*
 * Checks calls from a node to other code, and try, catch and finally blocks. A sub-flow is built
 * with a function signature that maps its input p to its result r, and a flow calls it through a
 * resolver lambda. A function node declares the same signature on a node inside the calling flow.
 * tryCatch() builds a block whose try child runs throwing(), followed by catch and finally
 * children and a node after the block.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.utils.app.Add;
import com.dornemex.cbos.process.vm.utils.condition.Equals;

/**
 * Sub-flows and functions, try / catch / finally.
 */
public class SubFlowTest extends FlowTestBase {

	/**
	 * Records the node id and then throws the given exception; the same instance is thrown on
	 * every call, so the test can check the exact type that escapes.
	 */
	Application throwing(Exception error) {
		return new Application() {
			public void compile(VariableScope vs) {
			}

			public void invoke(Execution<? extends Node> e) throws Exception {
				trace.add(e.getDefine().getId());
				throw error;
			}
		};
	}

	@Test
	public void callSubFlow() throws Exception {
		FlowBuilder s = FlowBuilder.newSubFlowBuilder("sub", "sub");
		s.variable("p", "p", "p", DataTypes.INTEGER, null).endVariable();
		s.variable("r", "r", "r", DataTypes.INTEGER, null).endVariable();
		s.input("p").output("r");
		s.function(new String[] { "p" }, "r");
		s.node("add", "add").biz(new Add("p", 100, "r")).endNode();
		Flow sub = s.end();
		try {
			// A flow built by newSubFlowBuilder must refuse to execute on its own.
			sub.newInstance().execute(1);
			fail("a sub-flow does not run on its own");
		} catch (RuntimeException expected) {
		}

		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.variable("y", "y", "y", DataTypes.INTEGER, 0).endVariable();
		b.input("x").output("y");
		// x is passed in as p and r comes back into y: 5 + 100 = 105.
		b.node("c", "c").call(e -> sub, new String[] { "x" }, "y").endNode();
		FlowContext ctx = b.end().newInstance();
		ctx.execute(5);
		assertEquals(List.of(105), ctx.getOutput());
	}

	@Test
	public void callFunctionNode() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.variable("y", "y", "y", DataTypes.INTEGER, 0).endVariable();
		b.input("x").output("y");
		// Marked as not a start node, fn runs only when called; the call passes 7 into p, and r =
		// 107 returns into y.
		NodeBuilder fn = b.node("fn", "fn").asNotStart();
		fn.variable("p", "p", "p", DataTypes.INTEGER, null).endVariable();
		fn.variable("r", "r", "r", DataTypes.INTEGER, null).endVariable();
		fn.function(new String[] { "p" }, "r");
		fn.child("add", "add").biz(new Add("p", 100, "r")).endToParent();
		fn.endNode();
		b.node("c", "c").call("fn", new String[] { "x" }, "y").endNode();
		FlowContext ctx = b.end().newInstance();
		ctx.execute(7);
		assertEquals(List.of(107), ctx.getOutput());
	}

	FlowBuilder tryCatch(Exception error, boolean byClass) {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		NodeBuilder block = b.node("block", "block");
		block.child("try", "try").biz(throwing(error)).asTry().endToParent();
		NodeBuilder c = child(block, "catch");
		// Given a class, the catch takes only that error type; given none, it takes any error
		// thrown by the try child.
		if (byClass)
			c.asCatch(IllegalStateException.class);
		else
			c.asCatch();
		c.endToParent();
		child(block, "finally").asFinally().endToParent();
		block.endNode();
		node(b, "after").endNode();
		chain(b, "block", "after");
		return b;
	}

	@Test
	public void catchAndFinally() throws Exception {
		for (boolean byClass : new boolean[] { true, false }) {
			trace.clear();
			FlowContext ctx = tryCatch(new IllegalStateException("x"), byClass).end().newInstance();
			ctx.execute();
			// Both catch forms take the IllegalStateException; finally then runs and the flow
			// continues to after.
			assertEquals(List.of("try", "catch", "finally", "after"), trace);
			assertTrue(ctx.isClosed());
		}
	}

	@Test
	public void catchByConditionAndUncaughtErrors() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 1).endVariable();
		NodeBuilder block = b.node("block", "block");
		block.child("try", "try").biz(throwing(new IllegalStateException("x"))).asTry().endToParent();
		child(block, "no").asCatch(new Equals("x", 2)).endToParent();
		child(block, "yes").asCatch(new Equals("x", 1)).endToParent();
		block.endNode();
		b.end().newInstance().execute();
		// The catch conditions are tested with x = 1, so "no" is skipped and "yes" handles the
		// error.
		assertEquals(List.of("try", "yes"), trace);

		trace.clear();
		FlowContext ctx = tryCatch(new IllegalArgumentException("other"), true).end().newInstance();
		// The only catch takes IllegalStateException, so the IllegalArgumentException escapes from
		// execute with its own type.
		try {
			ctx.execute();
			fail("no catch matches");
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(List.of("try"), trace);
		// Neither catch, finally nor after runs, and the instance is left open.
		assertFalse(ctx.isClosed());
	}
}
