/*
 * Finally is the "tcf" marker for a finally branch, and both of its hooks are empty.
 * Try.postHandle finds it among its siblings and links the try node and each catch node to it.
 */
package com.dornemex.cbos.process.vm.internal.f.tcf;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

public class Finally extends Feature {

    public static final String NAME = "finally";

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

    }

}
