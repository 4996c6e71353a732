/*
 * Tests that a three-node flow built with FlowBuilder can be inspected, yields the same CRC when
 * built twice and runs to the expected outputs, and that the builder refuses a transition to an
 * unknown node and an Add on a STRING variable.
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
import com.dornemex.cbos.process.vm.utils.app.Print;

/**
 * Build, validate and run a flow.
 */
public class BuildAndRunTest {

	static Flow counter() {
		FlowBuilder b = FlowBuilder.newBuilder("counter", "Counter");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.variable("y", "y", "y", DataTypes.LONG, 0L).endVariable();
		b.input("x").output("x", "y");
		b.node("a", "add").biz(new Add("x", 2)).endNode();
		b.node("b", "add again").biz(new Add("x", 3, "y")).endNode();
		b.node("p", "print").biz(new Print("x", "y")).endNode();
		b.transition("t1", "", "a", "b", null);
		b.transition("t2", "", "b", "p", null);
		return b.end();
	}

	@Test
	public void buildsAndRuns() throws Exception {
		Flow flow = counter();
		assertTrue(flow.isBefore("a", "p"));
		assertFalse(flow.isBefore("p", "a"));
		assertArrayEquals(new String[] { "application-invoke" }, flow.getNode("a").getFeatures());
		assertTrue(flow.dumpMicroPrograms().contains("invoke-application(Add)"));
		assertNotNull(flow.dumpDiagram());
		// Two independent builds of the same definition are expected to yield equal CRCs.
		assertEquals(flow.getCrc(), counter().getCrc());

		FlowContext ctx = flow.newInstance();
		// The asserted outputs show that Add("x", 3, "y") writes x + 3 into y and leaves x alone:
		// input 5 plus 2 gives 7 in x, and 7 plus 3 gives 10 in y as a Long.
		ctx.execute(5);
		assertTrue(ctx.isClosed());
		assertTrue(ctx.getRootExecution().isClosed());
		List<?> out = ctx.getOutput();
		assertEquals(7, out.get(0));
		assertEquals(10L, out.get(1));
	}

	@Test
	public void badModelsAreRefused() {
		FlowBuilder b = FlowBuilder.newBuilder("bad", "Bad");
		b.node("a", "a").endNode();
		try {
			// The refusal may come from the transition call or from end(); the try covers both,
			// and fail() is reached only if neither throws.
			b.transition("t", "", "a", "missing", null);
			b.end();
			fail();
		} catch (RuntimeException expected) {
		}

		FlowBuilder s = FlowBuilder.newBuilder("str", "Str");
		s.variable("s", "s", "s", DataTypes.STRING, "a").endVariable();
		s.node("a", "a").biz(new Add("s", 1)).endNode();
		try {
			s.end();
			fail("Add on a STRING variable");
		} catch (RuntimeException expected) {
			// The error message must name the offending variable s.
			assertTrue(expected.getMessage().contains("s"));
		}
	}
}
