/*
 * Feature that lets a child of a looping node end the loop when a condition holds. In postHandle
 * it requires the parent's LOOP feature to be a Loop, compiles the condition against the node, and
 * inserts a BreakLoop step labelled with NIS.BREAK_LOOP.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.BreakLoop;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * break loop execution from the current instance.<br>
 * the parent node of node must support Loop.
 *
 */
public class Break extends Feature {

    private Condition condition;

    public Break(Condition condition) {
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
        return "break";
    }

    @Override
    public void preHandle(NodeImpl node) {

    }

    @Override
    public void postHandle(NodeImpl node) {
        // A parent without a Loop feature is rejected before the condition is compiled; the
        // message points to repeatChildren or whileDoChildren as the ways to enable looping.
        if (!(node.getParent().getFeature(Feature.LOOP) instanceof Loop)) {
            throw new RuntimeException(
                    "(" + node + ")的父节点不支持循环特性，通过 repeatChildren或whileDoChildren启用。");
        }
        condition.compile(node);
        node.insert(new BreakLoop(condition, NIS.BREAK_LOOP.getLabel()));
    }
}
