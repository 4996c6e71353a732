/*
 * Base of the execution profiles: begin and end bracket each step, and end() closes the run.
 * getProfile builds a new Performance or Debug for each context, since they keep per-run state,
 * and shares the single None.
 */
package com.dornemex.cbos.process.vm.internal.r.profie;

import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;

public abstract class ProfileImpl {
    public abstract void begin(ExecutionImpl<?> e);

    public abstract boolean end(ExecutionImpl<?> e, boolean success);

    public abstract void end();

    public static ProfileImpl getProfile(FlowContextImpl ctx) {
        switch (ctx.getProfile()) {
        case PERFORMANCE:
            return new Performance(ctx);
        case NONE:
            return None.INS;
        case DEBUG:
            return new Debug(ctx);
        default:
            // A profile value with no case here is refused by name.
            throw new UnsupportedOperationException(ctx.getProfile()
                    + " is not supported!");
        }
    }

}
