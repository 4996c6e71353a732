/*
 * Feature that lets a node start from incoming messages. The constructor stores a definition
 * mapping names to arrays of names; postHandle passes it with the node to MsgSender.check, keeps
 * the resulting variable map read-only, registers StartUpByMessage on each key variable, and
 * inserts the CHECK_AND_INPUT_MSG step. requireAll is only stored and exposed here.
 */
package com.dornemex.cbos.process.vm.internal.f.advanced;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.var.StartUpByMessage;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 检测并捕获消息。<br>
 *
 */
public final class CaptureMessage extends Feature {

    public static final String NAME = "check-and-input-message";

    /**
     * 消息接收者所分配的变量。
     */
    private Map<VariableImpl<?>, VariableImpl<?>[]> messages;

    /**
     * The constructor replaces this initial map with its argument, so the caller's map is what
     * postHandle reads.
     */
    private Map<String, String[]> def = new HashMap<String, String[]>();

    private boolean requireAll;

    /**
     * 接收定义
     *
     * @param messages 消息
     * @param requireAll 是否要求全部
     */
    public CaptureMessage(Map<String, String[]> messages, boolean requireAll) {
        def = messages;
        this.requireAll = requireAll;
    }

    public boolean isRequireAll() {
        return requireAll;
    }

    /**
     * Stays null until postHandle has run; after that it returns the unmodifiable map.
     */
    public Map<VariableImpl<?>, VariableImpl<?>[]> getMessages() {
        return messages;
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] {Feature.BEGIN, Feature.CALLEE};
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
        // A non-null map means setup already ran; returning here keeps the hooks and the step from
        // being inserted twice.
        if (messages != null) {
            return;
        }

        // 检测
        messages = Collections.unmodifiableMap(MsgSender.check(node, def));

        // 插入节点变量。

        for (VariableImpl<?> v : messages.keySet()) {
            StartUpByMessage.insert(v, node);
        }

        node.insert(NIS.CHECK_AND_INPUT_MSG);

    }

}
