/*
 * Starts a node's children only when a condition holds. postHandle compiles the condition against
 * the node and inserts a StartChildrenWhen instruction with the start-children-when label. Unlike
 * WhileDoChildren, it adds no instruction to repeat the children.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.StartChildrenWhen;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

public class WhenDoChildren extends Feature {

    private Condition condition;

    public WhenDoChildren(Condition condition) {
        this.condition = condition;
    }

    @Override
    public String[] getCategories() {
        // Shares the loop category with WhileDoChildren.
        return new String[] { "loop" };
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return "when-do-children";
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        condition.compile(node);
        // 当条件满足时，恢复自动调用子节点逻辑
        node.insert(new StartChildrenWhen(condition,
                NIS.START_CHILDREN_WHEN.getLabel()));

    }

}
