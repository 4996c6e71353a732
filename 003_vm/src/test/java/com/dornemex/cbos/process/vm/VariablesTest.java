/*
 * Checks the variable data types, the reset and clear options of node-local variables, waiting on
 * data, ending a parent early, and messages sent, received and captured between nodes. roundTrip()
 * builds a flow whose only variable v is both input and output, so each check shows how a type
 * converts the value it is given. loop() builds a two-pass while loop whose child c owns a local k
 * starting at 10, with one local-variable option chosen by name. messages() declares two messages,
 * each of a string and an integer, the contents a = "hi" and n = 3, and the result variables ra
 * and rn that form the output.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.model.Message;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.utils.app.Add;
import com.dornemex.cbos.process.vm.utils.condition.Equals;
import com.dornemex.cbos.process.vm.utils.condition.LessThan;

/**
 * Messages and variables.
 */
public class VariablesTest extends FlowTestBase {

	/**
	 * Node a does nothing; the value is converted when it is set as input and read back as output.
	 */
	List<?> roundTrip(DataType type, Object in) throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("v", "v", "v", type, null).endVariable();
		b.input("v").output("v");
		b.node("a", "a").endNode();
		FlowContext ctx = b.end().newInstance();
		ctx.execute(in);
		return ctx.getOutput();
	}

	/**
	 * Copies any collection into a list so that its iteration order can be compared.
	 */
	static List<Object> items(Object collection) {
		return new ArrayList<Object>((Collection<?>) collection);
	}

	@Test
	public void everyTypeIsSetAndReadBack() throws Exception {
		// Strings and numbers are converted to the declared type: "7" becomes 7, and 2.5 becomes a
		// BigDecimal equal to new BigDecimal("2.5"), which includes its scale of 1.
		assertEquals(7, roundTrip(DataTypes.INTEGER, "7").get(0));
		assertEquals(7L, roundTrip(DataTypes.LONG, 7).get(0));
		assertEquals(1.5, roundTrip(DataTypes.DOUBLE, "1.5").get(0));
		assertEquals(new BigDecimal("2.5"), roundTrip(DataTypes.DECIMAL, 2.5).get(0));
		assertEquals(true, roundTrip(DataTypes.BOOLEAN, true).get(0));
		assertEquals('c', roundTrip(DataTypes.CHAR, 'c').get(0));
		assertEquals("s", roundTrip(DataTypes.STRING, "s").get(0));
		assertEquals(new Date(5), roundTrip(DataTypes.DATETIME, new Date(5)).get(0));
		assertEquals(List.of(1), roundTrip(DataTypes.VARIANT, List.of(1)).get(0));
		Exception error = new Exception("x");
		// An ERROR value comes back as the same instance, not as a copy.
		assertSame(error, roundTrip(DataTypes.ERROR, error).get(0));
		assertEquals("ab", roundTrip(DataTypes.CHAR_SEQ, "ab").get(0));
		// ARRAY converts "2" to 2 and keeps order and duplicates; SET drops the second 2 and keeps
		// first-seen order 2, 1.
		assertEquals(List.of(2, 1, 2), items(roundTrip(DataTypes.ARRAY(DataTypes.INTEGER), List.of("2", 1, 2)).get(0)));
		assertEquals(List.of(2, 1), items(roundTrip(DataTypes.SET(DataTypes.INTEGER), List.of(2, 1, 2)).get(0)));
		assertEquals(List.of(1, 2), items(roundTrip(DataTypes.SORTED_SET(DataTypes.INTEGER), List.of(2, 1, 2)).get(0)));
		assertEquals(List.of(1, 2, 2), items(roundTrip(DataTypes.SORTED_ARRAY(DataTypes.INTEGER), List.of(2, 1, 2)).get(0)));
		// A BUFFER of size 2 given 1, 2, 3 keeps the last two values, 2 and 3.
		assertEquals(List.of(2, 3), items(roundTrip(DataTypes.BUFFER(DataTypes.INTEGER, 2), List.of(1, 2, 3)).get(0)));
		// Output of these types is a single element: the queue gives its head 1, the stack its top
		// 2, and the heap its least value 1.
		assertEquals(1, roundTrip(DataTypes.QUEUE(DataTypes.INTEGER), List.of(1, 2)).get(0));
		assertEquals(2, roundTrip(DataTypes.STACK(DataTypes.INTEGER), List.of(1, 2)).get(0));
		assertEquals(1, roundTrip(DataTypes.HEAP(DataTypes.INTEGER), List.of(3, 1, 2)).get(0));
		// Each message field is converted to its own type, so "1" in the integer field reads back
		// as 1.
		Message m = (Message) roundTrip(DataTypes.MESSAGE(DataTypes.STRING, DataTypes.INTEGER), List.of("a", "1")).get(0);
		assertEquals("a", m.get(0));
		assertEquals(1, m.get(1));
	}

	@Test
	public void wrongValuesAreRefused() throws Exception {
		// "x" cannot become an integer or an error, and a two-field message cannot take a single
		// value.
		for (Object[] bad : new Object[][] { { DataTypes.INTEGER, "x" }, { DataTypes.ERROR, "x" },
				{ DataTypes.MESSAGE(DataTypes.STRING, DataTypes.INTEGER), "only one" } }) {
			try {
				roundTrip((DataType) bad[0], bad[1]);
				fail(bad[0] + " took " + bad[1]);
			} catch (RuntimeException expected) {
			}
		}
	}

	FlowBuilder loop(String localFeature) {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("i", "i", "i", DataTypes.INTEGER, 0).endVariable();
		NodeBuilder w = b.node("w", "w").whileDoChildren(new LessThan("i", 2));
		NodeBuilder c = w.child("c", "c");
		c.variable("k", "k", "k", DataTypes.INTEGER, 10).endVariable();
		// Each option runs its own application on c; with no option, k simply counts up.
		switch (localFeature) {
		case "resetBeforeEnd":
			c.biz(count("k")).resetVarBeforeEnd("k");
			break;
		case "resetWhenReady":
			c.biz(count("k")).resetVariablesWhenReady("k");
			break;
		case "clearBeforeEnd":
			c.biz(show("k")).clearVarBeforeEnd("k");
			break;
		case "clearWhenReady":
			c.biz(show("k")).clearVariablesWhenReady("k");
			break;
		default:
			c.biz(count("k"));
		}
		c.endToParent();
		w.child("n", "n").biz(new Add("i", 1)).endToParent();
		// c runs before n in each pass, and n's increment ends the loop after two passes.
		w.transition("cn", "", "c", "n", null);
		w.endNode();
		return b;
	}

	@Test
	public void resetAndClearLocalVariables() throws Exception {
		// Without an option, k keeps 11 into the next pass. Resetting returns it to 10, so both
		// passes show 11. Clearing before end shows 10 first and then null. Clearing when ready
		// empties k before c reads it.
		Object[][] cases = { { "none", List.of("c:11", "c:12") }, { "resetBeforeEnd", List.of("c:11", "c:11") },
				{ "resetWhenReady", List.of("c:11", "c:11") }, { "clearBeforeEnd", List.of("c=10", "c=null") },
				{ "clearWhenReady", List.of("c=null", "c=null") } };
		for (Object[] c : cases) {
			trace.clear();
			loop((String) c[0]).end().newInstance().execute();
			assertEquals((String) c[0], c[1], trace);
		}
	}

	@Test
	public void dataSyncWaitsForTheWriter() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
		node(b, "a").fork().endNode();
		b.node("s", "s").biz(count("x")).endNode();
		// w waits before ready until x == 1, watching x, so it runs only after s has incremented x
		// to 1.
		node(b, "w").dataSync(Node.Stage.BEFORE_READY, new Equals("x", 1), "x").endNode();
		chain(b, "a", "s");
		chain(b, "a", "w");
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		assertEquals(List.of("a", "s:1", "w"), trace);
		assertTrue(ctx.isClosed());
	}

	@Test
	public void cancelAndNotWaitForChildren() throws Exception {
		for (boolean cancel : new boolean[] { true, false }) {
			trace.clear();
			FlowBuilder b = FlowBuilder.newBuilder("f", "f");
			b.variable("x", "x", "x", DataTypes.INTEGER, 0).endVariable();
			NodeBuilder p = b.node("p", "p");
			// Either form ends p's wait once c sets x to 1, while h is still halted.
			if (cancel)
				p.cancelChildren(new Equals("x", 1), "x");
			else
				p.notWaitForChildren(new Equals("x", 1), "x");
			p.child("h", "h").biz(task()).haltOnStarted().endToParent();
			p.child("c", "c").biz(count("x")).endToParent();
			p.endNode();
			node(b, "q").endNode();
			chain(b, "p", "q");
			FlowContext ctx = b.end().newInstance();
			ctx.execute();
			assertTrue(trace.contains("q"));
			// Cancelling ends h, so the instance closes; not waiting leaves h pending until it is
			// signalled.
			assertEquals(cancel, ctx.isClosed());
			if (!cancel) {
				ctx.signal(started.get("h"));
				assertTrue(ctx.isClosed());
			}
		}
	}

	FlowBuilder messages() {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("m", "m", "m", DataTypes.MESSAGE(DataTypes.STRING, DataTypes.INTEGER), null).endVariable();
		b.variable("m2", "m2", "m2", DataTypes.MESSAGE(DataTypes.STRING, DataTypes.INTEGER), null).endVariable();
		b.variable("a", "a", "a", DataTypes.STRING, "hi").endVariable();
		b.variable("n", "n", "n", DataTypes.INTEGER, 3).endVariable();
		b.variable("ra", "ra", "ra", DataTypes.STRING, null).endVariable();
		b.variable("rn", "rn", "rn", DataTypes.INTEGER, null).endVariable();
		b.output("ra", "rn");
		return b;
	}

	@Test
	public void sendThenReceiveThroughAnotherMessageVariable() throws Exception {
		FlowBuilder b = messages();
		// s sends a and n in m before leaving; transition sr then copies m into m2, which r reads
		// into ra and rn.
		node(b, "s").send("m", Node.Stage.BEFORE_TRANSFERRING, "a", "n").endNode();
		node(b, "r").receive("m2", false, Node.Stage.BEFORE_READY, "ra", "rn").endNode();
		b.transition("sr", "", Transition.Type.NORMAL, "s", "r", null, "m", "m2");
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		assertEquals(List.of("hi", 3), ctx.getOutput());

		FlowBuilder bad = messages();
		// m has two fields but only a is given, so building must fail.
		node(bad, "s").send("m", Node.Stage.BEFORE_CLOSED, "a").endNode();
		try {
			bad.end();
			fail("one content variable for two fields");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void syncReceiverWaitsForTheMessage() throws Exception {
		FlowBuilder b = messages();
		node(b, "f").fork().endNode();
		node(b, "s").send("m", Node.Stage.BEFORE_READY, "a", "n").endNode();
		// r waits synchronously for m, so it runs only after s sends it on the other branch.
		node(b, "r").receive("m", true, Node.Stage.BEFORE_READY, "ra", "rn").endNode();
		chain(b, "f", "s");
		chain(b, "f", "r");
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		assertEquals(List.of("f", "s", "r"), trace);
		assertEquals(List.of("hi", 3), ctx.getOutput());
	}

	@Test
	public void captureStartsOnTheMessage() throws Exception {
		FlowBuilder b = messages();
		node(b, "s").send("m", Node.Stage.BEFORE_READY, "a", "n").endNode();
		// c has no incoming transition and starts only when s sends m, taking its fields into ra
		// and rn.
		node(b, "c").capture("m", "ra", "rn").endNode();
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		assertEquals(List.of("s", "c"), trace);
		assertEquals(List.of("hi", 3), ctx.getOutput());
	}
}
