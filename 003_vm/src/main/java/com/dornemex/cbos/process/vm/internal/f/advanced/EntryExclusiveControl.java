package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.node.NodesGroupExclusive;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;

import java.util.LinkedHashSet;

/**
 * Makes the nodes that lead into this node mutually exclusive: the first to arrive terminates the
 * others. Shared by every node that uses it, so it keeps no state.
 */
public class EntryExclusiveControl extends Feature {

    public static final String NAME = "entry-exclusive";

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {NAME};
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
        LinkedHashSet<NodeImpl> group = new LinkedHashSet<NodeImpl>();
        for (TransitionImpl t : node.getNormalEntries()) {
            if (t.getSource() != node) {
                group.add(t.getSource());
            }
        }
        if (group.size() < 2) {
            return;
        }
        for (NodeImpl member : group) {
            NodesGroupExclusive.insert(member, group);
        }
    }
}
