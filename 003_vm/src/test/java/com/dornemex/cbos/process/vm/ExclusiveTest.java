/*
 * Checks exclusive control on small forked flows: exit, entry and children exclusion, critical
 * sections, deferred choice and deferred dispatch. The start helper builds and executes an
 * instance; each test then compares the shared trace, where a halting node shows as its id
 * followed by "!", and checks whether the context closed.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

/**
 * Exclusive control and critical sections, deferred choice and dispatch.
 */
public class ExclusiveTest extends FlowTestBase {

	FlowContext start(FlowBuilder b) throws Exception {
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		return ctx;
	}

	@Test
	public void exitExclusiveFirstBranchCancelsTheOther() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").fork().exitExclusive().endNode();
		node(b, "b").endNode();
		halting(b, "c").endNode();
		chain(b, "a", "b");
		chain(b, "a", "c");
		FlowContext ctx = start(b);
		// c halts and b completes; with exitExclusive the first finished branch cancels c, so the
		// context closes without c being signalled.
		assertEquals(List.of("a", "c!", "b"), trace);
		assertTrue(ctx.isClosed());
	}

	@Test
	public void withoutExclusionTheFlowWaits() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").fork().endNode();
		halting(b, "b").endNode();
		node(b, "c").endNode();
		chain(b, "a", "b");
		chain(b, "a", "c");
		FlowContext ctx = start(b);
		// Without exclusion the halted b keeps the context open until it is signalled.
		assertFalse(ctx.isClosed());
		ctx.signal(started.get("b"));
		assertTrue(ctx.isClosed());
	}

	@Test
	public void entryExclusive() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").fork().endNode();
		node(b, "b").endNode();
		halting(b, "c").endNode();
		node(b, "j").entryExclusive().endNode();
		chain(b, "a", "b", "j");
		chain(b, "a", "c", "j");
		FlowContext ctx = start(b);
		// j runs once, when b arrives; entryExclusive admits only the first arrival, and the
		// context closes without the halted c being signalled.
		assertEquals(List.of("a", "c!", "b", "j"), trace);
		assertTrue(ctx.isClosed());
	}

	@Test
	public void childrenExclusive() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		NodeBuilder w = b.node("w", "w").childrenExclusive();
		child(w, "b").endToParent();
		w.child("c", "c").biz(task()).haltOnStarted().endToParent();
		w.endNode();
		FlowContext ctx = start(b);
		// Child b finishing ends the exclusive group, so the halted child c is not waited for.
		assertEquals(List.of("c!", "b"), trace);
		assertTrue(ctx.isClosed());
	}

	@Test
	public void criticalSectionLetsOneExecutionIn() throws Exception {
		for (boolean global : new boolean[] { false, true }) {
			trace.clear();
			FlowBuilder b = FlowBuilder.newBuilder("f", "f");
			node(b, "a").fork().endNode();
			node(b, "x").endNode();
			halting(b, "y").endNode();
			chain(b, "a", "x");
			chain(b, "a", "y");
			// x and y share section s, tested with both values of global; y enters first and
			// halts, and x runs only after y is signalled and leaves.
			b.critical("s", global, "x", "y");
			FlowContext ctx = start(b);
			assertEquals(List.of("a", "y!"), trace);
			ctx.signal(started.get("y"));
			assertEquals(List.of("a", "y!", "x"), trace);
			assertTrue(ctx.isClosed());
		}
	}

	@Test
	public void deferredChoiceWaitsForTheCaller() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		halting(b, "d").deferredChoice().endNode();
		node(b, "p").endNode();
		node(b, "q").endNode();
		chain(b, "d", "p");
		chain(b, "d", "q");
		Flow flow = b.end();
		FlowContext ctx = flow.newInstance();
		ctx.execute();
		// setDeferredChoice picks q before d is signalled, so only q follows; in the second run
		// disableTransit stops d from transferring at all, yet the context still closes.
		ctx.getService().setDeferredChoice(started.get("d"), flow.getNode("q"));
		ctx.signal(started.get("d"));
		assertEquals(List.of("d!", "q"), trace);
		assertTrue(ctx.isClosed());

		trace.clear();
		ctx = flow.newInstance();
		ctx.execute();
		ctx.getService().disableTransit(started.get("d"));
		ctx.signal(started.get("d"));
		assertEquals(List.of("d!"), trace);
		assertTrue(ctx.isClosed());
	}

	@Test
	public void deferredDispatchStartsTheChosenChildren() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.deferredDispatch();
		node(b, "p").endNode();
		node(b, "q").endNode();
		Flow flow = b.end();
		FlowContext ctx = flow.newInstance();
		// At flow level the start nodes are chosen before execute, so only q runs; within w,
		// setStartSubNodes picks p before w is signalled.
		ctx.getService().setStartNodes(flow.getNode("q"));
		ctx.execute();
		assertEquals(List.of("q"), trace);

		trace.clear();
		FlowBuilder n = FlowBuilder.newBuilder("f", "f");
		NodeBuilder w = n.node("w", "w").biz(task()).haltOnStarted().deferredDispatch();
		child(w, "p").endToParent();
		child(w, "q").endToParent();
		w.endNode();
		flow = n.end();
		ctx = flow.newInstance();
		ctx.execute();
		ctx.getService().setStartSubNodes(started.get("w"), flow.getNode("p"));
		ctx.signal(started.get("w"));
		assertEquals(List.of("w!", "p"), trace);
		assertTrue(ctx.isClosed());
	}
}
