/*
 * A "transfer" feature that adds the fork instruction to a node in its post step. It does this
 * without any condition and does not check how many exits the node has.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * Two or more sub-flows are able to be triggered by one incoming thread.<br>
 * 
 */
public class Fork extends Feature {
    
    public static final String NAME = "fork";

    /**
     * This is the only instance, because the private constructor stops others being made. The
     * class has no fields, so sharing it carries no state between nodes.
     */
    public static final Fork INS = new Fork();
    
    private Fork() {        
    }
    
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
        node.insert(NIS.FORK);
    }
    
}
