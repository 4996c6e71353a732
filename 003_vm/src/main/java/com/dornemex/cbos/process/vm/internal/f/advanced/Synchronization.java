/*
 * Makes a node wait at a chosen stage for the siblings that come before it in its parent's graph.
 * postHandle defers itself as a lazy feature until the parent is solidified. It then builds the
 * parent's graph and finds the node's priors. Every other sibling gets an instruction to notify
 * before it ends, and this node gets a dispatch instruction plus a Sync instruction for the chosen
 * stage that carries those priors.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.Sync;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.model.Node;

import java.util.Set;

public class Synchronization extends Feature {

    public static final String NAME = "sync";

    private Node.Stage point;

    public Synchronization(Node.Stage point) {
        this.point = point;
    }

    @Override
    public String getName() {
        return NAME;
    }
    
    @Override
    public String[] getCategories() {
        return new String[] { "merge" };
    }

    @Override
    public int getIndex() {
        // Index 100, where the other features here use 0.
        return 100;
    }

    @Override
    public void preHandle(NodeImpl node) {
    }

    @Override
    public void postHandle(NodeImpl node) {
        // The siblings' graph is built only from a solidified parent, so the work waits until
        // then.
        if (!node.getParent().isSolidified()) {
            node.getFlow().addLazyFeature(this, node);
            return;
        }

        node.getParent().generateGraph();
        Set<String> priors = node.getParent().getGraph().findPriors(
                node.getId());

        for (NodeImpl sibling : node.getParent().getChildren()) {
            if (sibling == node) {
                continue;
            }
            // 兄弟节点结束前发出通知
            sibling
                    .insert(NIS.NOTIFY_SIBLING_BEFORE_END);
        }
        // 分派到未关闭状态，交给sync逻辑
        node.insert(NIS.DISPATCH2NOT_CLOSED4SYNC);
        // ...生成同步逻辑
        switch (point) {
        case BEFORE_READY:
            node.insert(new Sync(
                    NIS.SYNC_BEFORE_READY.getLabel(), priors));
            break;
        case BEFORE_CHILDREN_STARTED:
            node
                    .insert(
                            new Sync(
                                    NIS.SYNC_BEFORE_CHILDREN_STARTED
                                            .getLabel(),
                                    priors));
            break;
        case BEFORE_TRANSFERRING:
            node.insert(new Sync(
                    NIS.SYNC_BEFORE_TRANSFERRING.getLabel(), priors));
            break;
        case BEFORE_CLOSED:
            node.insert(new Sync(
                    NIS.SYNC_BEFORE_COMPLETED.getLabel(), priors));
            break;
        default:
            throw new UnsupportedOperationException(point.toString());
        }
    }

}
