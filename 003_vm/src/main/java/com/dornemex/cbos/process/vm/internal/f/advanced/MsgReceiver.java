/*
 * Receives message contents into flow variables. On its first postHandle it resolves each message
 * variable and its content variables through MsgSender.check and keeps the result as an
 * unmodifiable map. It then inserts the receive instruction for its stage and, when synchronous,
 * hooks each message variable to the node.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.var.SignalWhenDataChanged;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.Node;

import java.util.Collections;
import java.util.Map;

/**
 * 消息接收者：在指定阶段把消息的内容接收到流程变量中。同步接收时，等待消息到达。
 */
public class MsgReceiver extends Feature {

    public static final String NAME = "message-receiver";

    /**
     * Message variable name mapped to the names of the variables its fields are received into.
     */
    private Map<String, String[]> def;

    private boolean isSync;

    private Node.Stage stage;

    /**
     * The resolved form of def, set once by postHandle.
     */
    private Map<VariableImpl<?>, VariableImpl<?>[]> receivers;

    public MsgReceiver(Map<String, String[]> receivers, boolean isSync, Node.Stage stage) {
        this.def = receivers;
        this.isSync = isSync;
        this.stage = stage;
    }

    public boolean isSync() {
        return isSync;
    }

    /**
     * Null until postHandle has run; after that it is an unmodifiable map.
     */
    public Map<VariableImpl<?>, VariableImpl<?>[]> getReceivers() {
        return receivers;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.RECEIVER};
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
        // Only the first postHandle does the work; a later call, even one for another node,
        // inserts nothing.
        if (receivers != null) {
            return;
        }
        receivers = Collections.unmodifiableMap(MsgSender.check(node, def));
        // BEFORE_CLOSED maps to the RECEIVE_MSG_BEFORE_COMPLETED instruction, and a stage with no
        // case throws UnsupportedOperationException.
        switch (stage) {
        case BEFORE_READY:
            node.insert(NIS.RECEIVE_MSG_BEFORE_READY);
            break;
        case BEFORE_CHILDREN_STARTED:
            node.insert(NIS.RECEIVE_MSG_BEFORE_CHILDREN_STARTED);
            break;
        case BEFORE_TRANSFERRING:
            node.insert(NIS.RECEIVE_MSG_BEFORE_TRANSFERRING);
            break;
        case BEFORE_CLOSED:
            node.insert(NIS.RECEIVE_MSG_BEFORE_COMPLETED);
            break;
        default:
            throw new UnsupportedOperationException(stage.toString());
        }
        // A waiting receiver is woken when a message variable is written.
        if (isSync) {
            for (VariableImpl<?> msg : receivers.keySet()) {
                SignalWhenDataChanged.insert(msg, node);
            }
        }
    }
}
