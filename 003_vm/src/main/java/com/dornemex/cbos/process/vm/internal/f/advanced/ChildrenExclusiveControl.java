/*
 * Feature that makes every child of a node mutually exclusive with its siblings. postHandle
 * collects the children into one ordered set and registers each child with NodesGroupExclusive
 * against that same shared set.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.node.NodesGroupExclusive;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

import java.util.LinkedHashSet;
import java.util.List;

/**
 * 所有子节点严格互斥
 */
public class ChildrenExclusiveControl extends Feature {

    public static final String NAME = "children-exclusive";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {CHILDREN_EXCLUSIVE};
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
        // Without children there is no group to build.
        if (node.getChildrenCount() < 1) {
            // 节点没有子节点
            return;
        }

        List<NodeImpl> entries = node.getChildren();
        // Capacity is twice the child count, so 3 children give 6, which holds them without
        // rehashing at the default load factor; LinkedHashSet keeps child order and drops
        // duplicate entries.
        LinkedHashSet<NodeImpl> group =
                new LinkedHashSet<NodeImpl>(entries.size() << 1);
        group.addAll(entries);
        for (NodeImpl e : entries) {
            NodesGroupExclusive.insert(e, group);
        }

    }

}
