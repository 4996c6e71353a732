/*
 * Makes a node wait at a chosen stage until a condition holds. postHandle compiles the condition
 * against the node and inserts a halt that checks it at that stage. It also hooks each watched
 * variable so that writing it signals the node to check again.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.node.HaltWhenNotSatisfied;
import com.dornemex.cbos.process.vm.internal.i.var.SignalWhenDataChanged;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * 数据同步：节点在指定阶段等待，直到条件满足；所监听的变量被写入时重新检测。
 */
public class DataSync extends Feature {

    public static final String NAME = "data-sync";

    private String[] vars;

    private Condition condition;

    private Node.Stage stage;

    public DataSync(String[] vars, Condition condition, Node.Stage stage) {
        this.vars = vars;
        this.condition = condition;
        this.stage = stage;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.DATA_SYNC};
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
        condition.compile(node);
        HaltWhenNotSatisfied.insert(node, condition, stage);
        // Names are resolved from the node; an empty array leaves the halt with no variable that
        // wakes it.
        for (String name : vars) {
            SignalWhenDataChanged.insert(node.retrieveVariable(name), node);
        }
    }
}
