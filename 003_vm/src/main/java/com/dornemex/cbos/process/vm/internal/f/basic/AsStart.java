/*
 * Counterpart of AsNotStart in the "startup" category: its post step marks the node as able to
 * start a sub-flow.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * 标识一个Flow能作为启动子流程。
 */
public class AsStart extends Feature {

    /**
     * The class holds no state, so this one instance can be shared across nodes.
     */
    public static final AsStart INS = new AsStart(); 

    @Override
    public String[] getCategories() {
        return new String[] {"startup"};
    }

    @Override
    public int getIndex() {
        return Integer.MIN_VALUE;
    }

    @Override
    public String getName() {
        return "as-start-up";
    }

    @Override
    public void postHandle(NodeImpl node) {
        node.setAsStart();
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

}
