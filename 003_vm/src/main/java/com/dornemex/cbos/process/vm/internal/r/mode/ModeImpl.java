/*
 * Chooses the start strategy for a flow by its mode. Each of the four modes maps to one shared
 * instance, so the same object serves every context; the shown subclasses hold no fields. Any
 * other mode throws UnsupportedOperationException.
 */
package com.dornemex.cbos.process.vm.internal.r.mode;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

public abstract class ModeImpl {

    public abstract void start(FlowContextImpl ctx, Object... args)
            throws Exception;

    public abstract void validate(FlowImpl flow);

    private static final ModeImpl FLOW = new FlowMode();
    private static final ModeImpl FSM = new FsmMode();
    private static final ModeImpl RULE = new RuleMode();
    private static final ModeImpl MSG = new MsgDrivenMode();

    public static ModeImpl getModeImpl(FlowImpl flow) {
        switch (flow.getMode()) {
        case CONTROL_FLOW:
            return FLOW;
        case RULE:
            return RULE;
        case FSM:
            return FSM;
        case MSG_DRIVEN:
            return MSG;
        default:
            throw new UnsupportedOperationException();
        }
    }
}
