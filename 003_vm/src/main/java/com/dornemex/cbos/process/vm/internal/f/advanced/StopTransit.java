/*
 * Adds a check before a node transfers. The condition is compiled against the node, and a
 * BreakWhenSatisfied instruction, labelled as the stop-when-satisfied instruction, is inserted so
 * the node stops transferring once the condition holds.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.BreakWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

public class StopTransit extends Feature {

    public static final String NAME = "stop-transfer-when";

    private Condition when;

    public StopTransit(Condition when) {
        this.when = when;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] { "before-transfer" };
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        // The condition is compiled for this node before it is handed to the instruction that
        // evaluates it.
        when.compile(node);
        node.insert(new BreakWhenSatisfied(when,
                NIS.STOP_WHEN_SATISFIED.getLabel()));
    }

}
