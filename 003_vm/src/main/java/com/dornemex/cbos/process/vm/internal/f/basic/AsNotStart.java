/*
 * Marks a node, after its setup, so that its flow cannot act as a start sub-flow. The class has no
 * fields, so the single INS instance can be shared.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * 标识一个Flow不能作为启动子流程。<br>
 */
public class AsNotStart extends Feature {

    public static final AsNotStart INS = new AsNotStart(); 
    
    @Override
    public String[] getCategories() {
        return new String[] {"startup"};
    }

    @Override
    public int getIndex() {
        // Same lowest possible index as AsStart, which sits in the same "startup" category.
        return Integer.MIN_VALUE;
    }
    
    @Override
    public String getName() {
        return "as-not-start-up";
    }

    @Override
    public void postHandle(NodeImpl node) {
        node.setAsNotStart();
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

}
