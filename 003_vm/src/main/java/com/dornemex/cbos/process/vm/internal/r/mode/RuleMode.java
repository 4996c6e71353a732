package com.dornemex.cbos.process.vm.internal.r.mode;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ControllerImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.List;

public class RuleMode extends ModeImpl {

    /**
     * Rule mode needs at least one input variable and runs from the root after moving it.
     */
    public void start(FlowContextImpl ctx, Object... args) throws Exception {
        // Input first, so a refused input leaves the context as it was.
        ctx.assignInput(args);
        ctx.setRunning();
        ExecutionImpl<?> root = ctx.getRootExecution();
        // The root is moved to CHILDREN_STARTED before it is pushed, so execution continues from
        // there.
        root.seek(Instruction.CHILDREN_STARTED);
        ctx.push(ctx.getRootExecution());
        ControllerImpl.execute(ctx);
    }

	public void validate(FlowImpl flow) {
        List<VariableImpl<FlowImpl>> input = flow.getInputVariables();
        if (input.size() == 0)
            throw new RuntimeException("没有输入变量。");
    }

}
