/*
 * Drives a state-machine flow one command at a time. Each start refuses a closed or already
 * running context. prepare then finds the execution to resume; on the first call it runs the root
 * with no input until the machine stops, and it requires that stop to be on a start node. The
 * arguments are then assigned, the stopped execution is signalled and the controller continues.
 * Validation demands at least one input variable.
 */
package com.dornemex.cbos.process.vm.internal.r.mode;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.r.ControllerImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

import java.util.List;

public class FsmMode extends ModeImpl {
    public void start(FlowContextImpl ctx, Object... args)
            throws Exception {
        // A finished machine is refused, like signal and resume, rather than reopened.
        if (ctx.isClosed())
            throw new RuntimeException("流程已关闭，禁止执行！");
        // A false result from setRunning means a run is in progress, so this command is refused
        // rather than interleaved.
        if (!ctx.setRunning())
            throw new RuntimeException(
                    "\u5f53\u524d\u6b63\u5728\u6267\u884c, \u4e0d\u80fd\u542f\u52a8.");
        ExecutionImpl<?> last = prepare(ctx);
        // Input is assigned after prepare so that the first run from the root never sees it. A
        // refused input leaves the machine stopped where it was, ready for the next command.
        try {
            ctx.assignInput(args);
        } catch (RuntimeException refused) {
            ctx.setStopped(true);
            throw refused;
        }
        last.signal();
        ControllerImpl.execute(ctx);
    }

    private ExecutionImpl<?> prepare(FlowContextImpl ctx) throws Exception {
        ExecutionImpl<?> last = ctx.getLastExecution();
        // A null last execution means the machine has never run. Otherwise the stopped execution
        // is returned as is and the root is not run again.
        if (last == null) {
            ExecutionImpl<?> root = ctx.getRootExecution();
            ctx.push(root);
            ControllerImpl.execute(ctx);
            last = ctx.getLastExecution();
            boolean inValid = false;
            // The definition is rejected if the input-free run ends back at the root, leaves
            // nothing stopped, or stops on anything other than a start node.
            if (last == root) {
                inValid = true;
            } else if (last == null) {
                inValid = true;
            } else {
                Object def = last.getDefine();
                if (!(def instanceof NodeImpl))
                    inValid = true;
                else if (!((NodeImpl) def).isStart())
                    inValid = true;
            }
            if (inValid)
                throw new RuntimeException(
                        "\u5728\u65e0\u8f93\u5165\u65f6\uff0c\u72b6\u6001\u673a\u6ca1\u6709\u505c\u7559\u5728\u5f00\u59cb\u8282\u70b9\u4e0a\uff0c\u72b6\u6001\u673a\u5b9a\u4e49\u975e\u6cd5\uff0e");
        }
        return last;
    }

    @Override
    public void validate(FlowImpl flow) {
        List<VariableImpl<FlowImpl>> input = flow.getInputVariables();
        // A state machine with no input variable would have nothing to feed each signal.
        if (input.size() == 0)
            throw new RuntimeException("没有输入变量。");

    }
}
