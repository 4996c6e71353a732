/*
 * Checks how control leaves a node: conditional transitions with assignment, fork and join,
 * synchronization, multi and exclusive choice, literal routes, stopping transit, disabling a node,
 * and start and end marks. Each node made by node() records its id, so the trace shows which nodes
 * ran. chain() links nodes with unconditional transitions named by joining their ids. Where
 * branches run side by side, the test sorts the trace or checks only sizes and last entries,
 * because it does not rely on the order between branches.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.utils.condition.Equals;
import com.dornemex.cbos.process.vm.utils.condition.GreaterThan;
import com.dornemex.cbos.process.vm.utils.condition.SimpleIdentifier;
import com.dornemex.cbos.process.vm.utils.condition.SimpleLiteralCondition;

/**
 * Routing.
 */
public class RoutingTest extends FlowTestBase {

	@Test
	public void conditionsAndAssignment() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.variable("y", "y", "y", DataTypes.INTEGER, 0).endVariable();
		b.input("x").output("y");
		node(b, "a").endNode();
		node(b, "big").endNode();
		node(b, "small").endNode();
		// t1 is taken only when x > 10 and copies x into y on the way, so input 20 reaches big and
		// outputs 20.
		b.transition("t1", "", Transition.Type.NORMAL, "a", "big", new GreaterThan("x", 10), "x", "y");
		b.transition("t2", "", "a", "small", null);
		FlowContext ctx = b.end().newInstance();
		ctx.execute(20);
		// Only a and big appear, so the unconditional t2 to small is not taken when t1 matches.
		assertEquals(List.of("a", "big"), trace);
		assertEquals(List.of(20), ctx.getOutput());
	}

	@Test
	public void forkThenJoinWaitsForAllBranches() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").fork().endNode();
		node(b, "b").endNode();
		node(b, "c").endNode();
		node(b, "j").join().endNode();
		chain(b, "a", "b", "j");
		chain(b, "a", "c", "j");
		b.end().newInstance().execute();
		// a, b and c each run once, and the join runs j once after both branches, giving four
		// entries with j last.
		assertEquals(4, trace.size());
		assertEquals("j", trace.get(3));
		assertEquals(1, trace.stream().filter("j"::equals).count());
	}

	@Test
	public void synchronizationWaitsForPriorSiblings() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").fork().endNode();
		node(b, "b").endNode();
		node(b, "c").endNode();
		node(b, "s").synchronization().endNode();
		// c has no transition to s, yet s must still run last, after both b and c.
		chain(b, "a", "b", "s");
		chain(b, "a", "c");
		b.end().newInstance().execute();
		assertEquals("s", trace.get(trace.size() - 1));
		assertEquals(4, trace.size());
	}

	@Test
	public void choices() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.input("x");
		node(b, "m").multiChoice().endNode();
		node(b, "p").endNode();
		node(b, "q").endNode();
		node(b, "r").endNode();
		b.transition("mp", "", "m", "p", new GreaterThan("x", 1));
		b.transition("mq", "", "m", "q", new GreaterThan("x", 2));
		b.transition("mr", "", "m", "r", new GreaterThan("x", 3));
		b.end().newInstance().execute(3);
		// With x = 3 the multi choice follows every true transition: x > 1 and x > 2, but not x >
		// 3.
		assertEquals(List.of("m", "p", "q"), trace.stream().sorted().toList());

		trace.clear();
		FlowBuilder x = FlowBuilder.newBuilder("f", "f");
		x.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		x.input("x");
		node(x, "m").exclusiveChoice().endNode();
		node(x, "p").endNode();
		node(x, "q").endNode();
		x.transition("mp", "", "m", "p", new GreaterThan("x", 1));
		x.transition("mq", "", "m", "q", new GreaterThan("x", 2));
		x.end().newInstance().execute(3);
		// The exclusive choice follows only the first true transition, so q is skipped even though
		// 3 > 2.
		assertEquals(List.of("m", "p"), trace);
	}

	@Test
	public void literalRoutes() throws Exception {
		for (boolean multi : new boolean[] { true, false }) {
			trace.clear();
			FlowBuilder b = FlowBuilder.newBuilder("f", "f");
			b.variable("s", "s", "s", DataTypes.STRING, null).endVariable();
			b.input("s");
			NodeBuilder r = node(b, "r");
			(multi ? r.multiRoute() : r.exclusiveRoute()).endNode();
			node(b, "p").endNode();
			node(b, "q").endNode();
			node(b, "d").endNode();
			// In multi mode p's literal list contains "y" and matches; in exclusive mode the list
			// holds only "x" and does not match.
			b.transition("rp", "", "r", "p", new SimpleLiteralCondition(new SimpleIdentifier("s"), multi ? new String[] { "x", "y" } : new String[] { "x" }));
			b.transition("rq", "", "r", "q", new SimpleLiteralCondition(new SimpleIdentifier("s"), "y"));
			b.transition("rd", "", "r", "d", null);
			b.end().newInstance().execute("y");
			// For input "y", multi gives r, p and q, exclusive gives r and q, and in neither case
			// is the unconditional route to d taken.
			assertEquals(multi ? 3 : 2, trace.size());
			assertTrue(trace.contains("q"));
			assertEquals(multi, trace.contains("p"));
			assertFalse(trace.contains("d"));
		}
	}

	@Test
	public void stopTransitAndDisable() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b.input("x");
		node(b, "a").stopTransit(new Equals("x", 1)).endNode();
		node(b, "b").disable(new Equals("x", 2), "d").endNode();
		node(b, "c").endNode();
		node(b, "d").endNode();
		chain(b, "a", "b", "c", "d");
		FlowContext ctx = b.end().newInstance();
		ctx.execute(1);
		// With x = 1 the stop condition on a holds, so nothing after a runs and the instance still
		// closes.
		assertEquals(List.of("a"), trace);
		assertTrue(ctx.isClosed());

		trace.clear();
		FlowBuilder b2 = FlowBuilder.newBuilder("f", "f");
		b2.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		b2.input("x");
		node(b2, "a").endNode();
		node(b2, "b").disable(new Equals("x", 2), "d").endNode();
		node(b2, "c").endNode();
		node(b2, "d").endNode();
		chain(b2, "a", "b", "c", "d");
		b2.end().newInstance().execute(2);
		// With x = 2, b is disabled and control jumps to d, skipping both b and c.
		assertEquals(List.of("a", "d"), trace);
	}

	@Test
	public void startAndEndMarks() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").endNode();
		node(b, "b").asStart().endNode();
		// c is marked as not a start node even though it has no incoming transition of its own
		// until ec is added; a starts because nothing leads into it, and b starts because it is
		// marked.
		node(b, "c").asNotStart().endNode();
		node(b, "e").asEnd().endNode();
		b.transition("ae", "", "a", "e", null);
		b.transition("ec", "", "e", "c", null);
		Flow flow = b.end();
		assertTrue(flow.getNode("e").isEnd());
		assertFalse(flow.getNode("c").isStart());
		flow.newInstance().execute();
		// a and b start in either order; then e runs and, although marked as an end, still passes
		// control on to c.
		assertEquals(List.of("a", "b"), trace.subList(0, 2).stream().sorted().toList());
		assertEquals(List.of("e", "c"), trace.subList(2, 4));
	}
}
