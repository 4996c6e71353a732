/*
 * A "transfer" feature whose post step adds the exclusive-choice instruction to a node, but only
 * when the node has outgoing normal exits.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

public class ExclusiveChoice extends Feature {
    
    public static final String NAME = "exclusive-choice";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {"transfer"};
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
        // With zero normal exits there is nothing to choose among, so nothing is inserted. One
        // exit is enough here, while MultiChoice needs two.
        if (node.getNormalExits().size() > 0) {
            node.insert(NIS.EXCLUSIVE_CHOICE);
        }
    }
    
}
