/*
 * Debug profile. begin remembers the instruction pointer. end prints that instruction, indented by
 * execution depth and followed by the parent id, with a caret when the context holds an interrupt
 * at that point.
 */
package com.dornemex.cbos.process.vm.internal.r.profie;

import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.ProfileLogger;

public class Debug extends ProfileImpl {

    private int index;
    private FlowContextImpl ctx;

    Debug(FlowContextImpl ctx) {
        this.ctx = ctx;
        ProfileLogger.Ref.get().logBegin(ctx);
    }

    @Override
	public void begin(ExecutionImpl<?> e) {
        index = e.getIp();
    }

    @Override
	public boolean end(ExecutionImpl<?> e, boolean success) {
        Execution<?> p = e.getParent();
        StringBuilder message = new StringBuilder();
        // Four spaces per ancestor, so a grandchild of the root is indented by eight spaces.
        while (p != null) {
            message.append("    ");
            p = p.getParent();
        }
        boolean b = e.getContext().existsInterrupt(e.getDefine(), index);
        p = e.getParent();
        message.append(e
                + (p == null ? "" : (" - " + p.getId()))
                + ":"
                + (b ? "^ " : " ")
                        + e.getDefine().getInstruction(index));
        ProfileLogger.Ref.get().logExecute(e, message.toString(), success);
        // Unlike the other profiles, this end reports whether an interrupt exists at the recorded
        // instruction.
        return b;
    }

    @Override
	public void end() {
        ProfileLogger.Ref.get().logEnd(ctx, null);

    }
}
