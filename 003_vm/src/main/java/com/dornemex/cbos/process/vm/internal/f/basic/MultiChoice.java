/*
 * A "transfer" feature that adds the multi-choice instruction to a node in its post step.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

public class MultiChoice extends Feature {
    
    public static final String NAME = "multi-choice";
    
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
        // Needs at least two normal exits, because one exit gives nothing to choose several of.
        // ExclusiveChoice, by contrast, inserts its instruction for one exit or more.
        if (node.getNormalExits().size() > 1) {
            node.insert(NIS.MULTI_CHOICE);
        }
    }
    
}
