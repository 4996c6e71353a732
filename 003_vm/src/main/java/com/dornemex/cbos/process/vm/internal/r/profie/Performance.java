/*
 * Timing profile. The constructor notes the start of the run. begin records the current
 * instruction and a nanoTime stamp, end prints the elapsed time for that step indented by depth,
 * and the closing end() prints the total.
 */
package com.dornemex.cbos.process.vm.internal.r.profie;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.ProfileLogger;

public class Performance extends ProfileImpl {
    /**
     * Single slots: begin and end must pair with no other begin between them, or end reports the
     * later step.
     */
    private Instruction<?> current;
    private long startTime;
    private long beginTime;
    private FlowContextImpl ctx;

    Performance(FlowContextImpl ctx) {
        this.ctx = ctx;
        this.beginTime = System.nanoTime();
        ProfileLogger.Ref.get().logBegin(ctx);
    }

    @Override
	public void begin(ExecutionImpl<?> e) {
        this.current = e.current();
        this.startTime = System.nanoTime();
    }

    @Override
	public boolean end(ExecutionImpl<?> e, boolean success) {
        long endTime = System.nanoTime();
        Execution<?> p = e.getParent();
        StringBuilder message = new StringBuilder();
        while (p != null) {
            message.append("    ");
            p = p.getParent();
        }

        message.append(e + ": \t" + current + ", \telpased time: \t"
                + (endTime - startTime) / 1000 + "\tus.");
        ProfileLogger.Ref.get().logExecute(e, message.toString(), success);
        // Timing never reports an interrupt.
        return false;
    }

    @Override
	public void end() {
        long now = System.nanoTime();
        String message = "total: " + (now - beginTime) / 1000 + " us.";
        ProfileLogger.Ref.get().logEnd(ctx, message);
    }
}
