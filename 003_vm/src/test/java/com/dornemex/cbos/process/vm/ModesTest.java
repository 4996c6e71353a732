/*
 * Checks the three flow modes that newBuilder takes as an explicit argument. rule() gives a RULE
 * flow that computes y = x + 1 and can be executed again with new input. machine() gives an FSM
 * whose halting states off and on are switched by the input string, with broken as the state that
 * ends it. The tests also check that rejected input leaves either kind of instance usable.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.utils.app.Add;
import com.dornemex.cbos.process.vm.utils.condition.Equals;

/**
 * RULE, FSM and MSG_DRIVEN flows.
 */
public class ModesTest extends FlowTestBase {

	FlowContext rule() {
		FlowBuilder b = FlowBuilder.newBuilder(null, Flow.Mode.RULE, "r", "r");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.variable("y", "y", "y", DataTypes.INTEGER, 0).endVariable();
		b.input("x").output("y");
		b.node("a", "a").biz(new Add("x", 1, "y")).endNode();
		return b.end().newInstance();
	}

	FlowContext machine() {
		FlowBuilder b = FlowBuilder.newBuilder(null, Flow.Mode.FSM, "m", "m");
		b.variable("in", "in", "in", DataTypes.STRING, null).endVariable();
		b.input("in");
		// Only off is a start state; on and broken are reached only through the guarded
		// transitions.
		halting(b, "off").asStart().endNode();
		halting(b, "on").asNotStart().endNode();
		node(b, "broken").asNotStart().endNode();
		b.transition("t1", "", "off", "on", new Equals("in", "push"));
		b.transition("t2", "", "on", "off", new Equals("in", "push"));
		b.transition("t3", "", "on", "broken", new Equals("in", "kick"));
		return b.end().newInstance();
	}

	@Test
	public void ruleFlowRunsAgainOnNewInput() throws Exception {
		FlowContext ctx = rule();
		ctx.execute(1);
		assertEquals(List.of(2), ctx.getOutput());
		ctx.execute(5);
		assertEquals(List.of(6), ctx.getOutput());
	}

	@Test
	public void stateMachineTakesOneInputAfterAnother() throws Exception {
		FlowContext ctx = machine();
		ctx.execute("push");
		ctx.execute("push");
		ctx.execute("push");
		assertFalse(ctx.isClosed());
		ctx.execute("kick");
		// The first execute both starts off and applies "push", so four inputs give five entries:
		// off!, on!, off!, on!, and then broken, which has no halting task and ends the machine.
		assertEquals(List.of("off!", "on!", "off!", "on!", "broken"), trace);
		assertTrue(ctx.isClosed());
		assertNotNull(ctx.getOutput());
		try {
			// Once closed, the machine must refuse further input while its output stays readable.
			ctx.execute("push");
			fail("the machine has finished");
		} catch (RuntimeException expected) {
		}
		assertNotNull(ctx.getOutput());
	}

	@Test
	public void refusedInputLeavesTheInstanceUsable() throws Exception {
		FlowContext ctx = rule();
		try {
			ctx.execute(1, 2);
			fail("two inputs for one variable");
		} catch (RuntimeException expected) {
		}
		// After refusing two values for the single input x, the same instance still computes 88 +
		// 1.
		ctx.execute(88);
		assertEquals(List.of(89), ctx.getOutput());

		ctx = machine();
		ctx.execute("push");
		try {
			ctx.execute("push", "push");
			fail("two inputs for one variable");
		} catch (RuntimeException expected) {
		}
		ctx.execute("push");
		// The refused double push added nothing, so the next push moves on back to off.
		assertEquals(List.of("off!", "on!", "off!"), trace);
	}

	@Test
	public void messageDrivenFlowStartsOnItsMessage() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder(null, Flow.Mode.MSG_DRIVEN, "d", "d");
		b.variable("msg", "msg", "msg", DataTypes.MESSAGE(DataTypes.STRING), null).endVariable();
		b.variable("a", "a", "a", DataTypes.STRING, null).endVariable();
		b.input("msg").output("a");
		// The node has no incoming transition; it starts when msg arrives and copies the message's
		// single field into a.
		node(b, "c").capture("msg", "a").endNode();
		FlowContext ctx = b.end().newInstance();
		ctx.execute("hello");
		assertEquals(List.of("c"), trace);
		assertEquals(List.of("hello"), ctx.getOutput());
	}
}
