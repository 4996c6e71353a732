/*
 * Starts a control-flow run: the context is marked started, the arguments become input, the root
 * execution is pushed and the controller runs it; validation accepts every flow.
 */
package com.dornemex.cbos.process.vm.internal.r.mode;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.r.ControllerImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

public class FlowMode extends ModeImpl {

    public void start(FlowContextImpl ctx, Object... args)
            throws Exception {
        ctx.setStarted();
        ctx.assignInput(args);
        ctx.push(ctx.getRootExecution());
        ControllerImpl.execute(ctx);
    }

    @Override
    public void validate(FlowImpl flow) {
    }

}
