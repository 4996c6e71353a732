/*
 * Interface for logging profile events at flow begin, around each execution event, and at flow
 * end.
 */
package com.dornemex.cbos.process.vm.runtime;

import com.dornemex.cbos.process.vm.internal.r.profie.LoggerImpl;
import com.dornemex.cbos.process.vm.utils.Ref;

public interface ProfileLogger {
	/**
	 * Shared holder whose value starts as a LoggerImpl; Ref.set refuses null replacements.
	 */
	public static Ref<ProfileLogger> Ref = new Ref<ProfileLogger>(new LoggerImpl());

	public void logBegin(FlowContext context);

	public void logExecute(Execution<?> execution, String event, boolean begin);

	public void logEnd(FlowContext context, String msg);
}
