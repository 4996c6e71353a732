/*
 * Lets a node be skipped: postHandle resolves the target ids in the node's flow, compiles the
 * condition and inserts a break instruction. getTargets then exposes the resolved nodes.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.BreakWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * When the condition holds on arrival, the node is skipped and the targets are transited to.
 */
public class DisableNode extends Feature {

    private Condition when;

    private String[] targetIds;

    /**
     * Null until postHandle runs.
     */
    private NodeImpl[] targets;

    public DisableNode(Condition when, String... targets) {
        this.when = when;
        this.targetIds = targets;
    }

    public NodeImpl[] getTargets() {
        return targets;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.BEGIN};
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public String getName() {
        return "disable";
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        NodeImpl[] nodes = new NodeImpl[targetIds.length];
        // Every id must resolve before targets is assigned, so an unknown id throws and leaves
        // targets as it was.
        for (int i = 0; i < nodes.length; i++) {
            nodes[i] = node.getFlow().getNode(targetIds[i]);
            if (nodes[i] == null) {
                throw new RuntimeException("节点(" + targetIds[i] + ")不存在！");
            }
        }
        targets = nodes;
        // The condition is compiled against the node only after the targets are known.
        when.compile(node);
        node.insert(new BreakWhenSatisfied(when, NIS.DISABLE_WHEN_SATISFIED.getLabel()));
    }
}
