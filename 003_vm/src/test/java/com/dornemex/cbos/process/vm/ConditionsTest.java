/*
 * Checks condition classes by running a flow whose multi-choice node has one exit per condition
 * plus an unconditional exit to "none", then comparing the sorted trace of reached nodes with the
 * expected exit names. Inputs are fixed: i is 5, s is "hello", list is [x, z], and v comes from
 * the field, null unless a test sets it.
 */
package com.dornemex.cbos.process.vm;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

import com.dornemex.cbos.process.vm.builder.FlowBuilder;
import com.dornemex.cbos.process.vm.model.DataTypes;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.utils.condition.*;

/**
 * Each condition deciding a transition.
 */
public class ConditionsTest extends FlowTestBase {

	/** The input of the VARIANT variable "v". */
	Object v;

	/**
	 * Runs a multi-choice node with one exit per condition and returns which exits were taken.
	 */
	List<String> taken(Condition... conditions) throws Exception {
		trace.clear();
		FlowBuilder b = FlowBuilder.newBuilder("f", "f");
		b.variable("i", "i", "i", DataTypes.INTEGER, null).endVariable();
		b.variable("s", "s", "s", DataTypes.STRING, null).endVariable();
		b.variable("list", "list", "list", DataTypes.ARRAY(DataTypes.STRING), null).endVariable();
		b.variable("v", "v", "v", DataTypes.VARIANT, null).endVariable();
		b.input("i", "s", "list", "v");
		b.node("a", "a").multiChoice().endNode();
		for (int k = 0; k < conditions.length; k++) {
			node(b, "c" + k).endNode();
			b.transition("t" + k, "", "a", "c" + k, conditions[k]);
		}
		node(b, "none").endNode();
		b.transition("tn", "", "a", "none", null);
		b.end().newInstance().execute(5, "hello", List.of("x", "z"), v);
		// Sorting makes the comparison independent of the order in which chosen branches ran.
		return trace.stream().sorted().toList();
	}

	@Test
	public void comparisons() throws Exception {
		// With i = 5, c0, c2, c3 and c5 hold, the literal "5" comparing equal to the int 5; "none"
		// is absent, so the unconditional exit is skipped when any condition holds.
		assertEquals(List.of("c0", "c2", "c3", "c5"),
				taken(new Equals("i", "5"), new NotEquals("i", 5), new GreaterThan("i", 4), new GreaterOrEquals((short) 0, "i", 5),
						new LessThan("i", 5), new LessOrEquals("i", "5"), new Not(new Equals("i", 5))));
	}

	@Test
	public void membershipAndTypes() throws Exception {
		// With list [x, z], s "hello" and v null, the holding conditions are Contains x,
		// NotContains y, InstanceOf String, IsNull v and IsNotNull s.
		assertEquals(List.of("c0", "c1", "c3", "c4", "c5"),
				taken(new Contains("list", "x"), new NotContains("list", "y"), new Contains("list", "y"),
						new InstanceOf("s", String.class), new IsNull("v"), new IsNotNull("s"), new IsNull("s"),
						new NotContains("list", "x")));
	}

	@Test
	public void literalIdentifiers() throws Exception {
		assertEquals(List.of("c0", "c1", "c2", "c3"),
				taken(new SimpleLiteralCondition(new SimpleIdentifier("s"), "hello", "bye"),
						new SimpleLiteralCondition(new PropertyIdentifier("s", "length"), "5"),
						new SimpleLiteralCondition(new TypeIdentifier("s"), "String@java.lang"),
						new SimpleLiteralCondition(new XPathIdentifier("s", "concat", "!"), "hello!"),
						new SimpleLiteralCondition(new SimpleIdentifier("list"), "y")));
	}

	@Test
	public void typeOfAnArray() throws Exception {
		v = new String[] { "x" };
		assertEquals(List.of("c0"), taken(new SimpleLiteralCondition(new TypeIdentifier("v"), "String[]@java.lang")));
	}

	@Test
	public void noConditionHoldsTakesTheDefault() throws Exception {
		assertEquals(List.of("none"), taken(new Equals("i", 6)));
	}
}
