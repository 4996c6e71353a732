/*
 * Registers a loop feature that, after a node is handled, compiles its condition against that node
 * and inserts a RepeatWhen instruction carrying it; preHandle does nothing.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.RepeatWhen;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * Runs the children again after they have all finished, while the condition holds.
 */
public class RepeatChildren extends Feature implements Loop {

    private Condition condition;

    public RepeatChildren(Condition condition) {
        this.condition = condition;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.LOOP};
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return "repeat-children";
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        // Compiling comes before the insert, so RepeatWhen receives an already compiled condition;
        // the same Condition object is shared by every node this feature instance is applied to.
        condition.compile(node);
        node.insert(new RepeatWhen(condition, NIS.REPEAT_CHILDREN_WHEN.getLabel()));
    }
}
