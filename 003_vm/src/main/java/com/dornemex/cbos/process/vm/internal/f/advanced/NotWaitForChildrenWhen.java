/*
 * A feature for composite nodes that lets a node move on once a condition holds, without waiting
 * for its children. After the node is handled, postHandle compiles the condition against the node,
 * attaches a watcher to each named variable found in the node's scope, and then adds the
 * wait-on-end step.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.var.NotWaitForChildrenlWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * 当条件满足时，节点不再等待子节点完成，继续转移；仍在运行的子节点在节点结束前等待。<br>
 *
 */
public class NotWaitForChildrenWhen extends Feature {

    private String[] vars;

    private Condition condition;

    public NotWaitForChildrenWhen(String[] vars, Condition condition) {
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
        // The name is the same constant as the category, not a NAME of its own.
        return Feature.CHILDREN_SYNC;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        // A leaf has no children to wait for, so nothing is compiled or inserted.
        if (!node.isComposite()) {
            return;
        }

        // 编译为表达式
        condition.compile(node);
        for (String name : vars) {
            // Each name is resolved through the node's variable scope, and one watcher is inserted
            // per name.
            VariableImpl<?> v = node.retrieveVariable(name);
            NotWaitForChildrenlWhenSatisfied.insert(v, node, condition);
        }
        // Children still running when the node ends are waited for there.
        node.insert(NIS.WAITING_CHILDREN_ON_END);
    }
}
