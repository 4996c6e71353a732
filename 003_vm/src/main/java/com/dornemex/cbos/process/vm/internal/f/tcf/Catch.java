/*
 * Catch is the "tcf" feature that carries the Condition for one catch branch. Its only check runs
 * in postHandle: some child of the current node's parent must carry a Try under the "tcf"
 * category, or a RuntimeException is thrown.
 */
package com.dornemex.cbos.process.vm.internal.f.tcf;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

public class Catch extends Feature {

    public static final String NAME = "try";

    private Condition condition;

    public Catch(Condition condition) {
        this.condition = condition;
    }

    public Condition getCondition() {
        return condition;
    }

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
        // The scan returns at the first child whose tcf feature is a Try. An empty child list, or
        // one with no Try, falls through to the exception, whose message names the parent.
        for (NodeImpl child : parent.getChildren()) {
            Feature feature = child.getFeature("tcf");
            if (feature instanceof Try) {
                return;
            }
        }
        throw new RuntimeException("节点(" + parent + ")的子节点中没有try节点。");
    }

}
