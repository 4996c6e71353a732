/*
 * Registers a transfer feature whose postHandle inserts a FastRouteM instruction into nodes with
 * more than one normal exit; preHandle does nothing and the index is fixed at 0.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.FastRouteM;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * Routing whose literal conditions are looked up in a table built from this node's exits.
 */
public class MultiRoute extends Feature {

    public static final String NAME = "multi-route";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.TRANSFER};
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
        // With zero or one normal exit there is no route to choose, so no instruction is inserted
        // and the node keeps its plain transfer.
        if (node.getNormalExits().size() > 1) {
            node.insert(new FastRouteM(node, NIS.FAST_ROUTE_M.getLabel()));
        }
    }
}
