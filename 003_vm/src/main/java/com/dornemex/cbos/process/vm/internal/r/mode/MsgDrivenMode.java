/*
 * Starts a flow that is driven by one message. The arguments are stored on the root execution in
 * one of two ways: under the single declared input variable, or, when none is declared, under a
 * name given as a String first argument with an array as the second. The root is queued and run
 * only if the context is already interrupted; otherwise the definition is rejected.
 */
package com.dornemex.cbos.process.vm.internal.r.mode;

import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ControllerImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;
import com.dornemex.cbos.process.vm.internal.t.a.MessageSchema;

import java.util.List;

public class MsgDrivenMode extends ModeImpl {

    public void start(FlowContextImpl ctx, Object... args) throws Exception {
        ctx.setStarted();
        List<VariableImpl<FlowImpl>> vars = ctx.getFlow().getInputVariables();
        if (vars.size() > 1)
            throw new RuntimeException("输入变量太多，不能超过一个！");
        ExecutionImpl<?> root = ctx.getRootExecution();
        // With one input variable the whole args array is stored, so start(ctx, msg) stores the
        // one-element array {msg}, not msg itself.
        if (vars.size() == 1)
            root.set(vars.get(0), args);
        else if (args.length == 2 && (args[0] instanceof String)
                && args[1].getClass().isArray())
            root.set((String) args[0], args[1]);
        else
            throw new RuntimeException("参数不符合要求！");
        // The root is enqueued here, where the other modes push it onto the stack.
        if (ctx.isInterrupted()) {
            ctx.enqueue(root);
            ControllerImpl.execute(ctx);
        } else
            throw new RuntimeException("流程定义有问题，消息没有驱动流程。");
    }

	public void validate(FlowImpl flow) {
        List<VariableImpl<FlowImpl>> input = flow.getInputVariables();
        if (input.size() > 1)
            throw new RuntimeException("输入变量太多，不能超过1个。");
        if (input.size() == 1
                && !(input.get(0).getType() instanceof MessageSchema))
            throw new RuntimeException("输入变量不是消息类型。");
        // Validation also changes the flow: the root loses START_SUB_NODES, and a declared
        // "children-start" feature is refused.
        if (flow.getRoot().getFeature("children-start") != null)
            throw new RuntimeException("禁止指定根节点启动方式！");
        flow.getRoot().remove(NIS.START_SUB_NODES);
    }
}
