/*
 * Try wires up a try/catch/finally group in postHandle, after the try node is handled. It walks
 * the try node's siblings by their "tcf" feature. Each Catch sibling gets an ERROR transition from
 * the try node, guarded by that catch's condition. The single allowed Finally gets a NORMAL
 * transition from the try node, and when one exists each catch also gets a NORMAL transition into
 * it.
 */
package com.dornemex.cbos.process.vm.internal.f.tcf;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;
import java.util.List;

public class Try extends Feature {

    public static final String NAME = "try";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[]{"tcf"};
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl current) {

    }

    @Override
    public void postHandle(NodeImpl current) {
        NodeImpl parent = current.getParent();
        List<NodeImpl> catches = new ArrayList<NodeImpl>();
        NodeImpl _finally = null;
        for (NodeImpl child : parent.getChildren()) {
            Feature feature = child.getFeature("tcf");
            if (feature instanceof Finally) {
                if (_finally != null) {
                    throw new RuntimeException("节点(" + parent + ")有多个Finally子节点！");
                }
                _finally = child;
                // Transition ids join the source and target ids with an underscore, so a try node
                // "t1" and a finally "f1" give "t1_f1". The new TransitionImpl is not stored in
                // this method.
                new TransitionImpl(
                        current.getId() + "_" + child.getId(), null,
                        Transition.Type.NORMAL, current, child, null, null);
            } else if (feature instanceof Catch) {
                Condition condition = ((Catch) feature).getCondition();
                new TransitionImpl(
                        current.getId() + "_" + child.getId(), null,
                        Transition.Type.ERROR, current, child, condition, null);
                // Catch nodes are kept so they can be linked to the finally once it is known.
                catches.add(child);
            } else if (feature instanceof Try && child != current) {
                // The try node is itself one of its parent's children, so only a Try on a
                // different child counts as a duplicate.
                throw new RuntimeException("节点(" + parent + ")有多个Try子节点！");
            }
        }
        // Catch-to-finally links are made after the loop because the finally child may come before
        // or after the catches in child order. With no finally, the catches get no outgoing
        // transitions here.
        if (_finally != null) {
            for (NodeImpl _catch : catches) {
                new TransitionImpl(
                        _catch.getId() + "_" + _finally.getId(), null,
                        Transition.Type.NORMAL, _catch, _finally, null, null);
            }
        }

    }

}
