/*
 * Adds the deferred-choice instruction to a node in its post step, without any condition. Unlike
 * ExclusiveChoice and MultiChoice, it never checks how many normal exits the node has first.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

public class DeferredChoice extends Feature {
    
    public static final String NAME = "deferred-choice";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {"deferred-choice"};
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
        node.insert(NIS.DEFERRED_CHOICE);
    }
    
}
