/*
 * Default ProfileLogger. It prints begin and end markers and one line per execution to the stream
 * in Profile.OUTPUT, or to System.out when that is null.
 */
package com.dornemex.cbos.process.vm.internal.r.profie;

import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.runtime.Profile;
import com.dornemex.cbos.process.vm.runtime.ProfileLogger;

import java.io.PrintStream;

public class LoggerImpl implements ProfileLogger {

    /**
     * The stream is looked up on every call, so a change to Profile.OUTPUT applies to the next
     * line written.
     */
    private static PrintStream getOutput() {
        PrintStream ps = Profile.OUTPUT.get();
        if (ps == null)
            ps = System.out;
        return ps;
    }

    public void logBegin(FlowContext ctx) {
        PrintStream ps = getOutput();
        ps.println("---------begin--------------");
    }

    public void logEnd(FlowContext ctx, String message) {
        PrintStream ps = getOutput();
        ps.println("---------end--------------");
        if (message != null)
            ps.println(message);
    }

    public void logExecute(Execution<?> e, String message, boolean success) {
        PrintStream ps = getOutput();
        // A failed step gets " failed!" appended to its message.
        ps.println(message + (success ? "" : " failed!"));
    }
}
