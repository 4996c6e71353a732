/*
 * Adds a FastRouteX routing instruction, built from the node itself, to a node that has at least
 * one normal exit.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.FastRouteX;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

/**
 * Routing whose literal conditions are looked up in a table built from this node's exits.
 */
public class ExclusiveRoute extends Feature {

    public static final String NAME = "exclusive-route";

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
        // A node with no normal exits gets no routing instruction, since it has nothing to route
        // to.
        if (node.getNormalExits().size() > 0) {
            node.insert(new FastRouteX(node, NIS.FAST_ROUTE_X.getLabel()));
        }
    }
}
