/*
 * Runs a flow context until its work is done. Executions are popped off the context one at a time,
 * and each one is stepped while its instruction pointer is not negative, with every step wrapped
 * in profile begin/end calls. A profile end returning true interrupts the whole run. An error
 * recorded on the context during the run is rethrown only after profiling has ended.
 */
package com.dornemex.cbos.process.vm.internal.r;

import com.dornemex.cbos.process.vm.internal.r.profie.ProfileImpl;

public final class ControllerImpl {
	private ControllerImpl() {
	}
	
	/**
	 * 驱动流程运行的入口方法。<br>
	 * 如果有异常将抛出。
	 * @param ctx
	 * @throws Exception
	 */
	public static void execute(FlowContextImpl ctx) throws Exception {
		// Clears any error left over from an earlier run, so that checkError reports only errors
		// from this call.
		ctx.setError(null);
		ProfileImpl profile = ProfileImpl.getProfile(ctx);
		try {
			execute(ctx, profile);
			ctx.setStopped(true);
		} finally {
			ctx.setStopped(false);
			profile.end();
		}
		checkError(ctx);
	}
	
	private static void checkError(FlowContextImpl ctx) throws Exception {
		if (ctx.getError() != null) {
			Exception error = ctx.getError();
			ctx.setError(null);
			throw error;
		}
	}
	
	private static void execute(FlowContextImpl ctx, ProfileImpl profile) throws Exception {
		// A null from pop means the context has no pending executions, which ends the run
		// normally.
		ExecutionImpl<?> e = ctx.pop();
		while (e != null) {
			boolean interrupted = execute(ctx, profile, e);
			if (interrupted) {
				ctx.setStopped(false); // 需要立即中断，不用置为true
				break;
			}
			e = ctx.pop();
		}
	}
	
	private static boolean execute(FlowContextImpl ctx, ProfileImpl profile, ExecutionImpl<?> e) throws Exception {
		// A step that returns false ends only this execution, and the loop then pops the next one.
		while (e.getIp() >= 0) {
			profile.begin(e);
			boolean success = false;
			try {
				boolean isContinue = e.execute();
				success = true;
				if (!isContinue) {
					break;
				}
			} finally {
				if (profile.end(e, success)) {
					return true;
				}
			}
		}
		return false;
	}
}
