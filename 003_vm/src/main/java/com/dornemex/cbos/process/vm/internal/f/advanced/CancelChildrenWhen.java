/*
 * Feature for a composite node that lets the values of named variables cancel the remaining work
 * of its children once a condition holds. postHandle compiles the condition against the node and
 * attaches a CancelChildrenlWhenSatisfied hook to each named variable. Its index of
 * Integer.MAX_VALUE sorts it after every lower-indexed feature under Feature.COMPARATOR.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.var.CancelChildrenlWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * 子节点由于特定变量的原因或数据的原因，取消其它子节点的后续处理。<br>
 *
 */
public class CancelChildrenWhen extends Feature {

    private String[] vars;

    private Condition condition;

    public CancelChildrenWhen(String[] vars, Condition condition) {
        this.vars = vars;
        this.condition = condition;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.CHILDREN_SYNC};
    }

    @Override
    public int getIndex() {
        return Integer.MAX_VALUE;
    }

    @Override
    public String getName() {
        return Feature.CHILDREN_SYNC;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        // A leaf node has no children to cancel, so nothing is compiled or inserted.
        if (!node.isComposite()) {
            return;
        }

        // 编译为表达式
        condition.compile(node);
        // Each name is resolved in the node's scope, and the same compiled condition is shared by
        // the hook on every variable.
        for (String name : vars) {
            VariableImpl<?> v = node.retrieveVariable(name);
            CancelChildrenlWhenSatisfied.insert(v, node, condition);
        }
    }
}
