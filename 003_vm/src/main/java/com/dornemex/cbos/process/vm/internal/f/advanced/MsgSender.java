/*
 * Packs flow variables into message variables. On its first postHandle it resolves the definition
 * into message variables and their content variables, and keeps that as an unmodifiable map
 * readable through getSenders. It then inserts the send instruction for its stage. The static
 * check also serves MsgReceiver, so both sides validate message types and field counts the same
 * way.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.t.a.MessageSchema;
import com.dornemex.cbos.process.vm.model.Node;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 消息发送者：在指定阶段把流程变量的内容组装成消息，放入消息变量。
 */
public class MsgSender extends Feature {

    public static final String NAME = "message-sender";

    /**
     * Message variable name mapped to the names of the variables that fill its fields, in order.
     */
    private Map<String, String[]> def;

    private Node.Stage stage;

    private Map<VariableImpl<?>, VariableImpl<?>[]> senders;

    public MsgSender(Map<String, String[]> senders, Node.Stage stage) {
        this.def = senders;
        this.stage = stage;
    }

    /**
     * Null until postHandle has run; after that it is an unmodifiable map.
     */
    public Map<VariableImpl<?>, VariableImpl<?>[]> getSenders() {
        return senders;
    }

    /**
     * Resolves each message variable and its content variables, seen from the node. The message
     * variable must be of a message type with as many fields as content variables are given.
     */
    public static Map<VariableImpl<?>, VariableImpl<?>[]> check(NodeImpl node, Map<String, String[]> def) {
        // A LinkedHashMap keeps the resolved entries in the definition's iteration order.
        Map<VariableImpl<?>, VariableImpl<?>[]> map = new LinkedHashMap<VariableImpl<?>, VariableImpl<?>[]>();
        for (Map.Entry<String, String[]> item : def.entrySet()) {
            VariableImpl<?> msg = node.retrieveVariable(item.getKey());
            if (!(msg.getType() instanceof MessageSchema)) {
                throw new RuntimeException("变量(" + msg + ")不是消息类型！");
            }
            String[] names = item.getValue();
            // Example: def {m: [a, b]} passes only when m's schema has 2 fields; with 3 fields it
            // throws before a or b is resolved.
            if (((MessageSchema) msg.getType()).fieldCount() != names.length) {
                throw new RuntimeException("变量个数与消息(" + msg + ")的字段个数不匹配！");
            }
            // Content variables keep the order of the names, so names[i] resolves into fields[i].
            VariableImpl<?>[] fields = new VariableImpl[names.length];
            for (int i = 0; i < names.length; i++) {
                fields[i] = node.retrieveVariable(names[i]);
            }
            map.put(msg, fields);
        }
        return map;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.SENDER};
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
        // Only the first call resolves and inserts; later calls, even for another node, return
        // here.
        if (senders != null) {
            return;
        }
        senders = Collections.unmodifiableMap(check(node, def));
        // BEFORE_CLOSED maps to SEND_MSG_BEFORE_COMPLETED, and a stage with no case throws
        // UnsupportedOperationException.
        switch (stage) {
        case BEFORE_READY:
            node.insert(NIS.SEND_MSG_BEFORE_READY);
            break;
        case BEFORE_CHILDREN_STARTED:
            node.insert(NIS.SEND_MSG_BEFORE_CHILDREN_STARTED);
            break;
        case BEFORE_TRANSFERRING:
            node.insert(NIS.SEND_MSG_BEFORE_TRANSFERRING);
            break;
        case BEFORE_CLOSED:
            node.insert(NIS.SEND_MSG_BEFORE_COMPLETED);
            break;
        default:
            throw new UnsupportedOperationException(stage.toString());
        }
    }
}
