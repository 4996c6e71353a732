/*
 * Checks the loop forms of a node's children (while, when, repeat and for-each), break and
 * continue, and multi-instance splitting over a collection. Most tests start from counter(), a
 * flow whose single integer variable i is both its input and its output. run() builds and executes
 * the flow, asserts that the instance closed, and returns the outputs. The count application from
 * the base class increments a variable and records "node:value", so each trace entry marks one
 * pass of a child.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.utils.app.Add;
import com.dornemex.cbos.process.vm.utils.condition.Equals;
import com.dornemex.cbos.process.vm.utils.condition.GreaterThan;
import com.dornemex.cbos.process.vm.utils.condition.LessThan;

/**
 * Loops and multi-instance.
 */
public class LoopsTest extends FlowTestBase {

	FlowBuilder counter() {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("i", "i", "i", DataTypes.INTEGER, 0).endVariable();
		b.input("i").output("i");
		return b;
	}

	/**
	 * Each test that uses this helper needs the flow to finish within one execute call, because a
	 * halted instance fails the assertion.
	 */
	List<?> run(FlowBuilder b, Object... in) throws Exception {
		FlowContext ctx = b.end().newInstance();
		ctx.execute(in);
		assertTrue(ctx.isClosed());
		return ctx.getOutput();
	}

	@Test
	public void whileDoChildren() throws Exception {
		FlowBuilder b = counter();
		NodeBuilder w = b.node("w", "w").whileDoChildren(new LessThan("i", 3));
		w.child("c", "c").biz(count("i")).endToParent();
		w.endNode();
		// From 0 the children run while i < 3, giving 1, 2 and 3; the check then fails and i = 3
		// is returned.
		assertEquals(List.of(3), run(b, 0));
		assertEquals(List.of("c:1", "c:2", "c:3"), trace);

		trace.clear();
		b = counter();
		w = b.node("w", "w").whileDoChildren(new LessThan("i", 3));
		w.child("c", "c").biz(count("i")).endToParent();
		w.endNode();
		// From 5 the condition is false at once, so the children never run and the input comes
		// back unchanged.
		assertEquals(List.of(5), run(b, 5));
		assertTrue(trace.isEmpty());
	}

	@Test
	public void whenDoChildren() throws Exception {
		for (int start : new int[] { 0, 5 }) {
			trace.clear();
			FlowBuilder b = counter();
			NodeBuilder w = b.node("w", "w").whenDoChildren(new LessThan("i", 3));
			w.child("c", "c").biz(count("i")).endToParent();
			w.endNode();
			run(b, start);
			// The when form checks only once: from 0 the child runs a single time, even though i =
			// 1 still satisfies i < 3.
			assertEquals(start == 0 ? List.of("c:1") : List.of(), trace);
		}
	}

	@Test
	public void repeatChildrenRunsOnceThenWhileTrue() throws Exception {
		FlowBuilder b = counter();
		NodeBuilder w = b.node("w", "w").repeatChildrenWhen(new LessThan("i", 3));
		w.child("c", "c").biz(count("i")).endToParent();
		w.endNode();
		// The repeat form runs the children before testing, so from 5 one pass gives 6, and then i
		// < 3 ends the loop.
		assertEquals(List.of(6), run(b, 5));
		assertEquals(List.of("c:6"), trace);
	}

	@Test
	public void breakAndContinue() throws Exception {
		FlowBuilder b = counter();
		b.variable("n", "n", "n", DataTypes.INTEGER, 0).endVariable();
		b.output("n");
		NodeBuilder w = b.node("w", "w").whileDoChildren(new LessThan("i", 10));
		w.child("c", "c").biz(count("i")).endToParent();
		w.child("skip", "skip").biz(new Add("n", 1)).continueWhen(new Equals("i", 2)).endToParent();
		w.child("stop", "stop").biz(record()).breakWhen(new GreaterThan("i", 3)).endToParent();
		w.transition("t1", "", "c", "skip", null);
		w.transition("t2", "", "skip", "stop", null);
		w.endNode();
		List<?> out = run(b, 0);
		// i=1 runs stop; at i=2 skip continues, so stop is not reached; i=3 runs stop; i=4 runs
		// stop and breaks because 4 > 3. n = 4 shows that skip's Add ran in all four passes,
		// including the one where it continued.
		assertEquals(List.of(4, 4), out);
		assertEquals(List.of("c:1", "stop", "c:2", "c:3", "stop", "c:4", "stop"), trace);
	}

	@Test
	public void breakEndsASiblingWaitingAtItsStart() throws Exception {
		FlowBuilder b = counter();
		NodeBuilder w = b.node("w", "w").whileDoChildren(new LessThan("i", 10));
		child(w, "x").endToParent();
		w.child("y", "y").biz(task()).haltOnStarted().endToParent();
		w.child("stop", "stop").biz(task()).haltOnStarted().breakWhen(Condition.TRUE).endToParent();
		w.endNode();
		// x and y are placed in critical section s, and the trace shows that y started, so x stays
		// waiting at its start.
		b.critical("s", "x", "y");
		FlowContext ctx = b.end().newInstance();
		ctx.execute(0);
		// Signalling stop fires its unconditional break, which must close the instance even though
		// y was never signalled and x never ran.
		ctx.signal(started.get("stop"));
		assertTrue(ctx.isClosed());
		assertEquals(List.of("stop!", "y!"), trace);
	}

	@Test
	public void breakOutsideALoopIsRefused() {
		FlowBuilder b = counter();
		NodeBuilder w = b.node("w", "w");
		// c's parent has no loop, so a break condition on c must make end() throw.
		w.child("c", "c").breakWhen(Condition.TRUE).endToParent();
		w.endNode();
		try {
			b.end();
			fail();
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void forEachRunsChildrenPerElement() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("items", "items", "items", DataTypes.ARRAY(DataTypes.INTEGER), null).endVariable();
		b.input("items");
		NodeBuilder w = b.node("w", "w").forEach("items");
		w.child("c", "c").biz(count("items")).endToParent();
		w.endNode();
		run(b, List.of(1, 2, 3));
		// Inside each pass, items reads the current element, so count records the element plus
		// one: 1, 2, 3 become 2, 3, 4.
		assertEquals(List.of("c:2", "c:3", "c:4"), trace);
	}

	@Test
	public void childrenSplitOnNodeAndFlow() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("items", "items", "items", DataTypes.ARRAY(DataTypes.INTEGER), null).endVariable();
		b.input("items").output("items");
		NodeBuilder w = b.node("w", "w").childrenSplit("items", new String[] { "items" });
		w.child("c", "c").biz(new Add("items", 10)).endToParent();
		w.endNode();
		List<?> out = run(b, List.of(1, 2, 3));
		// Each instance adds 10 to its element and the results are gathered back into items; the
		// list is sorted first because the test does not rely on instance order.
		assertEquals(List.of(11, 12, 13), ((List<?>) out.get(0)).stream().sorted().toList());

		FlowBuilder f = FlowBuilder.newBuilder("f", "f");
		f.variable("items", "items", "items", DataTypes.ARRAY(DataTypes.INTEGER), null).endVariable();
		f.input("items").output("items");
		// The same split set on the flow itself runs the flow's top-level nodes once per element.
		f.childrenSplit("items", new String[] { "items" });
		f.node("c", "c").biz(new Add("items", 10)).endNode();
		out = run(f, List.of(1, 2));
		assertEquals(List.of(11, 12), ((List<?>) out.get(0)).stream().sorted().toList());
	}

	@Test
	public void childrenSplitOverEmptyCollectionRunsNoInstance() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("items", "items", "items", DataTypes.ARRAY(DataTypes.INTEGER), null).endVariable();
		b.input("items").output("items");
		NodeBuilder w = b.node("w", "w").childrenSplit("items", new String[] { "items" });
		child(w, "c").endToParent();
		w.endNode();
		node(b, "after").endNode();
		chain(b, "w", "after");
		// An empty collection starts no child instance, yet w still completes and passes control
		// on to after.
		assertEquals(List.of(), run(b, List.of()).get(0));
		assertEquals(List.of("after"), trace);

		FlowBuilder f = FlowBuilder.newBuilder("f", "f");
		f.variable("items", "items", "items", DataTypes.ARRAY(DataTypes.INTEGER), null).endVariable();
		f.input("items").output("items");
		f.childrenSplit("items", new String[] { "items" });
		node(f, "c").endNode();
		// trace still holds "after" from the first flow, so this assertion holds only if c records
		// nothing for an empty collection.
		assertEquals(List.of(), run(f, List.of()).get(0));
		assertEquals(List.of("after"), trace);
	}
}
