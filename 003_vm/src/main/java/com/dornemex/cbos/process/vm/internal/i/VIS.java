/*
 * Holds shared, ready-made instruction instances for variable executions, each created once when
 * the interface is initialized and reused wherever the constant is referenced. The four
 * variable-signal instructions get literal numeric labels and null for their other constructor
 * arguments. The common ones take their label from constants on Instruction. Because one instance
 * serves every use, the common instructions shown keep nothing but their label.
 */
package com.dornemex.cbos.process.vm.internal.i;

import com.dornemex.cbos.process.vm.internal.i.common.End;
import com.dornemex.cbos.process.vm.internal.i.common.GotoDisposing;
import com.dornemex.cbos.process.vm.internal.i.common.Halt;
import com.dornemex.cbos.process.vm.internal.i.common.RestoreRecovery;
import com.dornemex.cbos.process.vm.internal.i.common.ThrowError;
import com.dornemex.cbos.process.vm.internal.i.var.CancelChildrenlWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.i.var.NotWaitForChildrenlWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.i.var.SignalWhenDataChanged;
import com.dornemex.cbos.process.vm.internal.i.var.StartUpByMessage;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;

/**
 * 活动实例的信令系统提供的标准信令
 *
 */
public interface VIS {

	public static final Instruction<VariableImpl<?>> START_UP_BY_MSG = new StartUpByMessage(null, null, 100000);
	public static final Instruction<VariableImpl<?>> SIGNAL_WHEN_DATA_CHANGED = new SignalWhenDataChanged(null, 100002);
	public static final Instruction<VariableImpl<?>> CANCEL_CHILDREN_WHEN_SATISFIED = new CancelChildrenlWhenSatisfied(null, null, 100003);
	public static final Instruction<VariableImpl<?>> NOT_WAIT4CHILDREN_WHEN_SATISFIED = new NotWaitForChildrenlWhenSatisfied(null, null, 100004);
	
	public static final Instruction<VariableImpl<?>> END = new End<VariableImpl<?>>(Instruction.END);
	public static final Instruction<VariableImpl<?>> THROW_ERROR = new ThrowError<VariableImpl<?>>(Instruction.ERROR_THROWS);
	/**
	 * Halt only returns 0, so the label passed here is all that tells HALT_ON_FAILED apart from
	 * HALT_ON_SUSPENDED.
	 */
	public static final Instruction<VariableImpl<?>> HALT_ON_FAILED = new Halt<VariableImpl<?>> (Instruction.HALT_ON_FAILED);
	/**
	 * Both RESUME constants make the same restorRecovery call on the execution; only their labels
	 * differ.
	 */
	public static final Instruction<VariableImpl<?>> RESUME_FROM_FAILED = new RestoreRecovery<VariableImpl<?>> (Instruction.RETURN_ERROR_RECOVERY);
	public static final Instruction<VariableImpl<?>> HALT_ON_SUSPENDED = new Halt<VariableImpl<?>> (Instruction.HALT_ON_SUSPENDED);
	public static final Instruction<VariableImpl<?>> RESUME_FROM_SUSPENDED = new RestoreRecovery<VariableImpl<?>> (Instruction.RETURN_SUSPENSION_RECOVERY);
	
	public static final Instruction<VariableImpl<?>> GOTO_DISPOSING_ON_TERMINATED = new GotoDisposing<VariableImpl<?>> (Instruction.GO_DISPOSING_ON_TERMINATED);
}
