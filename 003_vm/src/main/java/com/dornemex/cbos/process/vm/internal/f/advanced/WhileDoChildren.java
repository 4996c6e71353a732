/*
 * Runs a node's children repeatedly under a condition. postHandle compiles the condition against
 * the node, inserts StartChildrenWhen so the children start only when it is satisfied, and then
 * inserts the repeat-children instruction. The class also carries the Loop interface.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.StartChildrenWhen;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

public class WhileDoChildren extends Feature implements Loop {

    private Condition condition;

    public WhileDoChildren(Condition condition) {
        this.condition = condition;
    }

    @Override
    public String[] getCategories() {
        return new String[] { "loop" };
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return "while-do-children";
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
        // 将重复子节点的指令标签加入到逻辑中
        node.insert(NIS.REPEAT_CHILDREN);
    }

}
