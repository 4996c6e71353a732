/*
 * Drives built flows through the FlowContext control API and checks the shared trace and closed
 * state after each step. The tests signal halted executions, suspend, resume and terminate whole
 * contexts or single executions, retry failing applications on resume, skip business logic,
 * activate and append nodes, save to XML and restore, report steps to a Synchronizer and run under
 * profiles with breakpoints. The helpers result and failOnce build a Result that sets one variable
 * and an Application that throws once and then records its node id.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.builder.NodeBuilder;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.NodeEvents;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.plugin.Result;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.runtime.Profile;

/**
 * Tasks, control, save and restore, append, synchronizer, profiling.
 */
public class ControlTest extends FlowTestBase {

	Result result(String var, Object value) {
		// The Result skips compilation, sets var to value on the execution when injected and
		// reports var as its only affected variable.
		return new Result() {
			public void compile(VariableScope vs) {
			}

			public void inject(Execution<Node> e) {
				e.set(var, value);
			}

			public List<String> getAffectedVariables() {
				return List.of(var);
			}
		};
	}

	/** Fails on its first call, then records. */
	Application failOnce() {
		return new Application() {
			// The flag is per instance, so each failOnce call gives a new object that throws only
			// on its own first invocation.
			boolean failed;

			public void compile(VariableScope vs) {
			}

			public void invoke(Execution<? extends Node> e) {
				if (!failed) {
					failed = true;
					throw new IllegalStateException("first");
				}
				trace.add(e.getDefine().getId());
			}
		};
	}

	@Test
	public void tasksHaltUntilSignalled() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("r", "r", "r", DataTypes.STRING, null).endVariable();
		b.output("r");
		b.node("t", "t").biz(task()).endNode();
		b.node("res", "res").biz(task(), result("r", "done")).endNode();
		b.node("two", "two").twoPhaseCompletion(task()).endNode();
		chain(b, "t", "res", "two");
		FlowContext ctx = b.end().newInstance();
		// After execute, t has already passed on while res is waiting: the trace holds t! and
		// res!, and two starts only once res is signalled.
		ctx.execute();
		assertEquals(List.of("t!", "res!"), trace);
		try {
			ctx.signal("unknown");
			fail("no such execution");
		} catch (RuntimeException expected) {
		}
		ctx.resume();
		assertEquals("nothing to resume", List.of("t!", "res!"), trace);
		ctx.signal(started.get("res"));
		assertEquals(List.of("t!", "res!", "two!"), trace);
		// Two-phase completion takes two signals: the first leaves the context open, only the
		// second closes it.
		ctx.signal(started.get("two"));
		assertFalse(ctx.isClosed());
		ctx.signal(started.get("two"));
		assertTrue(ctx.isClosed());
		// The output r holds "done", the value supplied by the Result attached to res.
		assertEquals(List.of("done"), ctx.getOutput());
		try {
			// Once the context is closed, any further signal is refused with an exception.
			ctx.signal(started.get("two"));
			fail("closed");
		} catch (RuntimeException expected) {
		}
	}

	@Test
	public void suspendResumeTerminate() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		halting(b, "h").endNode();
		node(b, "n").endNode();
		chain(b, "h", "n");
		Flow flow = b.end();

		FlowContext ctx = flow.newInstance();
		ctx.execute();
		ctx.suspend();
		// While the context is suspended the signal to h has no visible effect: n has not run yet.
		ctx.signal(started.get("h"));
		assertEquals(List.of("h!"), trace);
		ctx.resume();
		// After resume a fresh signal lets h finish, n runs and the context closes.
		ctx.signal(started.get("h"));
		assertEquals(List.of("h!", "n"), trace);
		assertTrue(ctx.isClosed());

		trace.clear();
		ctx = flow.newInstance();
		ctx.execute();
		// Terminating while h is halted closes the context without n ever running.
		ctx.terminate();
		assertTrue(ctx.isClosed());
		assertEquals(List.of("h!"), trace);

		trace.clear();
		ctx = flow.newInstance();
		ctx.execute();
		Execution<?> h = ctx.getExecution(started.get("h"));
		// Suspending only the execution h behaves the same way: its signal is held back, resuming
		// h alone does not finish it, and a further signal closes the context.
		h.suspend();
		ctx.signal(h.getId());
		assertFalse(ctx.isClosed());
		ctx.resume(h.getId());
		assertFalse(ctx.isClosed());
		ctx.signal(h.getId());
		assertTrue(ctx.isClosed());
	}

	@Test
	public void failedApplicationIsRetriedOnResume() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.node("a", "a").biz(failOnce()).endNode();
		node(b, "n").endNode();
		chain(b, "a", "n");
		FlowContext ctx = b.end().newInstance();
		try {
			// The application's exception propagates out of execute and leaves the context open;
			// resume then reruns a, which now succeeds, and the flow continues to n.
			ctx.execute();
			fail("the error surfaces from execute");
		} catch (IllegalStateException expected) {
			assertEquals("first", expected.getMessage());
		}
		assertFalse(ctx.isClosed());
		ctx.resume();
		assertEquals(List.of("a", "n"), trace);
		assertTrue(ctx.isClosed());
	}

	@Test
	public void twoFailingBranchesAreBothRetried() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		// Each branch node gets its own failOnce instance, so x and y each fail once.
		node(b, "a").fork().endNode();
		b.node("x", "x").biz(failOnce()).endNode();
		b.node("y", "y").biz(failOnce()).endNode();
		chain(b, "a", "x");
		chain(b, "a", "y");
		FlowContext ctx = b.end().newInstance();
		try {
			ctx.execute();
		} catch (IllegalStateException expected) {
		}
		// Each resume may surface the other branch's first failure, so resume is retried up to
		// three times until the context closes; the trace is sorted because the branch order is
		// not fixed.
		for (int i = 0; i < 3 && !ctx.isClosed(); i++) {
			try {
				ctx.resume();
			} catch (IllegalStateException expected) {
			}
		}
		assertEquals(List.of("a", "x", "y"), trace.stream().sorted().toList());
		assertTrue(ctx.isClosed());
	}

	@Test
	public void ignoreBizAndActivate() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("r", "r", "r", DataTypes.STRING, "none").endVariable();
		b.output("r");
		b.node("h", "h").biz(task(), result("r", "done")).endNode();
		halting(b, "g").asNotStart().endNode();
		node(b, "z").asNotStart().endNode();
		chain(b, "h", "g");
		FlowContext ctx = b.end().newInstance();
		ctx.execute();
		// ignoreBiz on the halted h lets resume continue without waiting for its task; r keeps its
		// default "none", showing the Result was never applied, and g starts.
		ctx.getExecution(started.get("h")).ignoreBiz();
		ctx.resume();
		assertEquals(List.of("h!", "g!"), trace);
		// activate("z") on the halted g makes z run, although z has no incoming transition, once g
		// is signalled.
		ctx.getExecution(started.get("g")).activate("z");
		ctx.signal(started.get("g"));
		assertTrue(trace.contains("z"));
		assertTrue(ctx.isClosed());
		assertEquals(List.of("none"), ctx.getOutput());
	}

	@Test
	public void savedInstanceCarriesOn() throws Exception {
		// Each data type gets one variable, v0 to v11, given the paired value as input and listed
		// in the same order as output.
		Object[][] values = { { DataTypes.INTEGER, 7 }, { DataTypes.LONG, 8L }, { DataTypes.DOUBLE, 1.5 },
				{ DataTypes.DECIMAL, new BigDecimal("2.25") }, { DataTypes.BOOLEAN, true }, { DataTypes.CHAR, 'c' },
				{ DataTypes.STRING, "s" }, { DataTypes.DATETIME, new Date(1000) },
				{ DataTypes.ERROR, new IllegalStateException("e") }, { DataTypes.CHAR_SEQ, "seq" },
				{ DataTypes.ARRAY(DataTypes.INTEGER), List.of(1, 2) }, { DataTypes.MESSAGE(DataTypes.STRING), "m" } };
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		String[] names = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			names[i] = "v" + i;
			b.variable(names[i], names[i], names[i], (DataType) values[i][0], null).endVariable();
		}
		b.input(names).output(names);
		halting(b, "h").endNode();
		b.node("s", "s").biz(new Application() {
			public void compile(VariableScope vs) {
			}

			public void invoke(Execution<? extends Node> e) {
				// v9 is the CHAR_SEQ variable; the asserted output "seq!" shows that setting "!"
				// appends to the existing sequence instead of replacing it.
				e.set("v9", "!");
			}
		}).endNode();
		chain(b, "h", "s");
		Flow flow = b.end();
		Object[] in = new Object[values.length];
		for (int i = 0; i < values.length; i++)
			in[i] = values[i][1];
		FlowContext ctx = flow.newInstance();
		ctx.execute(in);
		String xml = ctx.toXml().getDocumentElement().getTagName();
		assertEquals("context", xml);

		// The instance is restored from XML while h is still halted; the restored context accepts
		// the signal for h's id and closes, and the checked outputs show the values came through
		// the round trip.
		FlowContext restored = flow.fromXml(ctx.toXml());
		restored.signal(started.get("h"));
		assertTrue(restored.isClosed());
		List<?> out = restored.getOutput();
		assertEquals(7, out.get(0));
		assertEquals(8L, out.get(1));
		assertEquals(new BigDecimal("2.25"), out.get(3));
		assertEquals("s", out.get(6));
		assertEquals(new Date(1000), out.get(7));
		assertEquals("e", ((Exception) out.get(8)).getMessage());
		assertEquals("seq!", out.get(9).toString());
		assertEquals(List.of(1, 2), new ArrayList<Object>((List<?>) out.get(10)));
	}

	@Test
	public void appendAddsExecutionsAtRunTime() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.node("h", "h").biz(task()).haltOnStarted().adHoc().endNode();
		b.node("x", "x").biz(record()).adHoc().asNotStart().endNode();
		b.node("y", "y").biz(record()).adHoc().asNotStart().endNode();
		node(b, "z").asNotStart().endNode();
		Flow flow = b.end();
		FlowContext ctx = flow.newInstance();
		ctx.execute();
		// Appending two node definitions under h returns one new execution each, and after h is
		// signalled they run in the given order, x then y.
		Execution<?>[] appended = ctx.getService().append(started.get("h"), true, false, flow.getNode("x"),
				flow.getNode("y"));
		assertEquals(2, appended.length);
		ctx.signal(started.get("h"));
		assertEquals(List.of("h!", "x", "y"), trace);
		assertTrue(ctx.isClosed());

		trace.clear();
		ctx = flow.newInstance();
		ctx.execute();
		// This overload appends a node by its id.
		ctx.getService().append(started.get("h"), "z");
		ctx.signal(started.get("h"));
		assertTrue(trace.contains("z"));
		assertTrue(ctx.isClosed());
	}

	@Test
	public void arrivalsAtAJoinSkipAnAppendedCopyOfIt() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		NodeBuilder h = b.node("h", "h").biz(task()).adHoc();
		child(h, "s").fork().endToParent();
		h.child("x", "x").biz(task()).haltOnStarted().endToParent();
		h.child("y", "y").biz(task()).haltOnStarted().endToParent();
		child(h, "j").join().adHoc().endToParent();
		h.transition("sx", "", "s", "x", null);
		h.transition("sy", "", "s", "y", null);
		h.transition("xj", "", "x", "j", null);
		h.transition("yj", "", "y", "j", null);
		h.endNode();
		Flow flow = b.end();
		FlowContext ctx = flow.newInstance();
		ctx.execute();
		// A copy of join j is appended under h before x and y finish; after y and then x are
		// signalled, the last traced entry must still be j.
		ctx.getService().append(started.get("h"), false, false, flow.getNode("j"));
		ctx.signal(started.get("y"));
		ctx.signal(started.get("x"));
		assertEquals("j", trace.get(trace.size() - 1));
	}

	@Test
	public void synchronizerSeesEachStep() throws Exception {
		List<String> seen = new ArrayList<String>();
		Synchronizer sync = new Synchronizer() {
			int id;

			public String name() {
				return "test";
			}

			// Ids come from this counter, so executions are numbered e1, e2 and so on in the order
			// newId is called.
			public String newId(VariableScope vs) {
				return "e" + (++id);
			}

			public void begin(Execution<? extends Node> e, boolean isRoot) {
				seen.add("begin " + e.getDefine().getId());
			}

			public void complete(Execution<? extends Node> e) {
				seen.add("complete " + e.getDefine().getId());
			}

			public void suspend(Execution<? extends Node> e) {
				seen.add("suspend " + e.getDefine().getId());
			}

			public void resume(Execution<? extends Node> e) {
				seen.add("resume " + e.getDefine().getId());
			}

			public void fail(Execution<? extends Node> e) {
				seen.add("fail " + e.getDefine().getId());
			}

			public void retry(Execution<? extends Node> e) {
				seen.add("retry " + e.getDefine().getId());
			}

			public void terminate(Execution<? extends Node> e) {
				seen.add("terminate " + e.getDefine().getId());
			}

			public void delivered(Execution<? extends Node> e) {
				seen.add("delivered " + e.getDefine().getId());
			}
		};
		// The synchronizer is passed to the builder, and the steps it records are what the final
		// assertions check.
		FlowBuilder b = FlowBuilder.newBuilder(sync, "f", "f");
		b.node("a", "a").biz(failOnce()).endNode();
		halting(b, "h").endNode();
		chain(b, "a", "h");
		FlowContext ctx = b.end().newInstance();
		try {
			ctx.execute();
		} catch (IllegalStateException expected) {
		}
		// The run takes a through failure, retry and completion, then suspends, resumes and
		// terminates the halted h; contains is used, so neither step order nor extra steps affect
		// the result.
		ctx.resume();
		ctx.suspend();
		ctx.resume();
		ctx.terminate();
		for (String step : new String[] { "begin a", "fail a", "retry a", "complete a", "begin h", "suspend h",
				"resume h", "terminate h" })
			assertTrue(step + " in " + seen, seen.contains(step));
	}

	@Test
	public void profilesAndBreakpoints() throws Exception {
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		node(b, "a").endNode();
		node(b, "n").endNode();
		chain(b, "a", "n");
		Flow flow = b.end();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Profile output is redirected into a byte buffer so each profile can be checked for
		// writing something; the finally block removes the setting so later tests are unaffected.
		Profile.OUTPUT.set(new PrintStream(bytes, true));
		try {
			for (Profile p : new Profile[] { Profile.DEBUG, Profile.PERFORMANCE }) {
				bytes.reset();
				FlowContext ctx = flow.newInstance();
				ctx.setProfile(p);
				ctx.execute();
				assertTrue(ctx.isClosed());
				assertTrue(p + " wrote nothing", bytes.size() > 0);
			}
			trace.clear();
			FlowContext ctx = flow.newInstance();
			ctx.setProfile(Profile.DEBUG);
			// A breakpoint on n's ON_BIZ_STARTED event stops the run after n's business has begun:
			// a and n are both traced, but the context stays open until the interrupt is removed
			// and resume is called.
			ctx.addInterrupt("n", NodeEvents.ON_BIZ_STARTED);
			ctx.execute();
			assertEquals(List.of("a", "n"), trace);
			assertFalse(ctx.isClosed());
			ctx.removeInterrupt("n", NodeEvents.ON_BIZ_STARTED);
			ctx.resume();
			assertTrue(ctx.isClosed());
		} finally {
			Profile.OUTPUT.remove();
		}
	}
}
