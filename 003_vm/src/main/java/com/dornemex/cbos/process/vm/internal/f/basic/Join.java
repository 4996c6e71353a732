/*
 * A "merge" feature that, after setup, turns a node with several normal entries into a join. It
 * inserts a dispatch instruction and then one join instruction, picked from the configured stage
 * and the re-entry option.
 */
package com.dornemex.cbos.process.vm.internal.f.basic;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.model.Node;

public class Join extends Feature {
    
    public static final String NAME = "join";

    /**
     * The stage at which the join waits. Only the four stages in postHandle's switch are accepted.
     */
    private Node.Stage point;
    /**
     * When true, each case picks the OMIT_REENTER form of its join instruction instead of the
     * plain one.
     */
    private boolean omitReenter;
    
    public Join(Node.Stage point, boolean omitReenter) {        
        this.point = point;
        this.omitReenter = omitReenter;
    }
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {"merge"};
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
        // a join is only needed when more than one normal entry merges here
        if (node.getNormalEntries().size() > 1) {
            // Added for every join, whatever the stage.
            node.insert(NIS.DISPATCH2NOT_CLOSED4JOIN);
            switch (point) {
            case BEFORE_READY:
                // For example, BEFORE_READY with omitReenter false inserts JOIN_BEFORE_READY, and
                // with true inserts JOIN_BEFORE_READY_OMIT_REENTER.
                node.insert(omitReenter ? NIS.JOIN_BEFORE_READY_OMIT_REENTER : NIS.JOIN_BEFORE_READY);
                break;
            case BEFORE_CHILDREN_STARTED:
                node.insert(omitReenter ? NIS.JOIN_BEFORE_CHILDREN_STARTED_OMIT_REENTER :  NIS.JOIN_BEFORE_CHILDREN_STARTED);
                break;
            case BEFORE_TRANSFERRING:
                node.insert(omitReenter ? NIS.JOIN_BEFORE_TRANSFERRING_OMIT_REENTER : NIS.JOIN_BEFORE_TRANSFERRING);
                break;
            case BEFORE_CLOSED:
                node.insert(omitReenter ? NIS.JOIN_BEFORE_COMPLETED_OMIT_REENTER : NIS.JOIN_BEFORE_COMPLETED);
                break;
            default:
                // Any other stage throws here. This happens only for nodes with two or more normal
                // entries; a node with a single entry never reaches this switch.
                throw new UnsupportedOperationException(point.toString());
            }            
        }        
    }
    
}
