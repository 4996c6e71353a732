package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * The children to start are chosen at run time (EnactmentService.setStartNodes) instead of by
 * the graph. Shared by every node that uses it, so it keeps no state.
 */
public class DeferredDispatch extends Feature {

    public static final String NAME = "deferred-dispatch";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.CHILDREN_START};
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
        node.insert(NIS.DEFERRED_DISPATCH);
    }
}
