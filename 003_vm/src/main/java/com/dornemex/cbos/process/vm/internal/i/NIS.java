/*
 * NIS holds one static, shared Instruction<NodeImpl> instance per node step, each built with a
 * label offset from the bases in Instruction. The labels arrange the steps numerically within each
 * band: locking and message checks below BEGIN, the ready gate, children start, iteration and
 * sync, transferring and routing, completion, end, and the error, delivery, suspension and
 * termination paths. Several constants share one label, such as the join, join-omit-reenter and
 * sync variants, or the six routing steps. Some labels are read from another constant's
 * getLabel(), and interface fields initialize in textual order, so the referenced constant must
 * stay declared above.
 */
package com.dornemex.cbos.process.vm.internal.i;

import com.dornemex.cbos.process.vm.internal.i.adapter.Begin;
import com.dornemex.cbos.process.vm.internal.i.adapter.Complete;
import com.dornemex.cbos.process.vm.internal.i.adapter.ErrorDelivered;
import com.dornemex.cbos.process.vm.internal.i.adapter.Fail;
import com.dornemex.cbos.process.vm.internal.i.adapter.Resume;
import com.dornemex.cbos.process.vm.internal.i.adapter.Retry;
import com.dornemex.cbos.process.vm.internal.i.adapter.Suspend;
import com.dornemex.cbos.process.vm.internal.i.adapter.Terminate;
import com.dornemex.cbos.process.vm.internal.i.common.End;
import com.dornemex.cbos.process.vm.internal.i.common.GotoDisposing;
import com.dornemex.cbos.process.vm.internal.i.common.Halt;
import com.dornemex.cbos.process.vm.internal.i.common.RestoreRecovery;
import com.dornemex.cbos.process.vm.internal.i.common.ResumeChildren;
import com.dornemex.cbos.process.vm.internal.i.common.SuspendChildren;
import com.dornemex.cbos.process.vm.internal.i.common.TerminateChildren;
import com.dornemex.cbos.process.vm.internal.i.common.ThrowError;
import com.dornemex.cbos.process.vm.internal.i.common.WaitingForChildren;
import com.dornemex.cbos.process.vm.internal.i.flow.EndFlow;
import com.dornemex.cbos.process.vm.internal.i.node.BreakLoop;
import com.dornemex.cbos.process.vm.internal.i.node.BreakWhenSatisfied;
import com.dornemex.cbos.process.vm.internal.i.node.CheckAndInputMessage;
import com.dornemex.cbos.process.vm.internal.i.node.CheckErrorDeliver;
import com.dornemex.cbos.process.vm.internal.i.node.ChildrenIterationBegin;
import com.dornemex.cbos.process.vm.internal.i.node.ChildrenIterationEnd;
import com.dornemex.cbos.process.vm.internal.i.node.ChildrenIterationInit;
import com.dornemex.cbos.process.vm.internal.i.node.ClearError;
import com.dornemex.cbos.process.vm.internal.i.node.ClearVariables;
import com.dornemex.cbos.process.vm.internal.i.node.ContinueLoop;
import com.dornemex.cbos.process.vm.internal.i.node.CreateDataArea4MultiInstance;
import com.dornemex.cbos.process.vm.internal.i.node.DeferredChoice;
import com.dornemex.cbos.process.vm.internal.i.node.DeferredDispatch;
import com.dornemex.cbos.process.vm.internal.i.node.Dispatch2NotClosed;
import com.dornemex.cbos.process.vm.internal.i.node.ErrorDeliver;
import com.dornemex.cbos.process.vm.internal.i.node.ExclusiveChoice;
import com.dornemex.cbos.process.vm.internal.i.node.FastRouteM;
import com.dornemex.cbos.process.vm.internal.i.node.FastRouteX;
import com.dornemex.cbos.process.vm.internal.i.node.Fork;
import com.dornemex.cbos.process.vm.internal.i.node.HaltWhenNotSatisfied;
import com.dornemex.cbos.process.vm.internal.i.node.InterruptOnError;
import com.dornemex.cbos.process.vm.internal.i.node.Join;
import com.dornemex.cbos.process.vm.internal.i.node.Lock;
import com.dornemex.cbos.process.vm.internal.i.node.MessageReceiver;
import com.dornemex.cbos.process.vm.internal.i.node.MessageSender;
import com.dornemex.cbos.process.vm.internal.i.node.MultiChoice;
import com.dornemex.cbos.process.vm.internal.i.node.NodesGroupExclusive;
import com.dornemex.cbos.process.vm.internal.i.node.NotifySibling;
import com.dornemex.cbos.process.vm.internal.i.node.RegisterCompensation;
import com.dornemex.cbos.process.vm.internal.i.node.Repeat;
import com.dornemex.cbos.process.vm.internal.i.node.RepeatWhen;
import com.dornemex.cbos.process.vm.internal.i.node.ResetVariables;
import com.dornemex.cbos.process.vm.internal.i.node.Sequence;
import com.dornemex.cbos.process.vm.internal.i.node.StartChildrenWhen;
import com.dornemex.cbos.process.vm.internal.i.node.StartSubFlow;
import com.dornemex.cbos.process.vm.internal.i.node.StartSubNodes;
import com.dornemex.cbos.process.vm.internal.i.node.StartTargetSubNodes;
import com.dornemex.cbos.process.vm.internal.i.node.StartupCompensation;
import com.dornemex.cbos.process.vm.internal.i.node.SubFlowPartialCompleted;
import com.dornemex.cbos.process.vm.internal.i.node.Sync;
import com.dornemex.cbos.process.vm.internal.i.node.UnLock;
import com.dornemex.cbos.process.vm.internal.i.node.WaitingForPriors;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;

public interface NIS {

    /**
     * LOCK = 100000 - 3000 = 97000, the lowest label here. CHECK_AND_INPUT_MSG and
     * DISABLE_WHEN_SATISFIED share 98000.
     */
    public static final Instruction<NodeImpl> LOCK = new Lock(null, null,
            Instruction.BEGIN - 3000);

    public static final Instruction<NodeImpl> CHECK_AND_INPUT_MSG = new CheckAndInputMessage(
            Instruction.BEGIN - 2000);

    public static final Instruction<NodeImpl> DISABLE_WHEN_SATISFIED = new BreakWhenSatisfied(
            null, Instruction.BEGIN - 2000);

    /**
     * Both Dispatch2NotClosed instances sit at 99000; the flag is true for the join variant and
     * false for the sync variant.
     */
    public static final Instruction<NodeImpl> DISPATCH2NOT_CLOSED4JOIN = new Dispatch2NotClosed(
            Instruction.BEGIN - 1000, true);

    public static final Instruction<NodeImpl> DISPATCH2NOT_CLOSED4SYNC = new Dispatch2NotClosed(
            Instruction.BEGIN - 1000, false);

    /**
     * INSTANCE_CREATE = 100000 + 891000 = 991000. The ready gate then fills the rest of the range
     * below READY (1000000): halt-when at 994000, join/sync at 995000, prior siblings at 997000,
     * receive at 998000 and send at 999000.
     */
    public static final Instruction<NodeImpl> INSTANCE_CREATE = new Begin(
            Instruction.BEGIN + 891000);

    public static final Instruction<NodeImpl> HALT_BEFORE_READY_WHEN = new HaltWhenNotSatisfied(
            null, Instruction.BEGIN + 894000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_READY = new Join(
            Instruction.BEGIN + 895000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_READY_OMIT_REENTER = new Join(
            Instruction.BEGIN + 895000, true);

    public static final Instruction<NodeImpl> SYNC_BEFORE_READY = new Sync(
            Instruction.BEGIN + 895000);

    public static final Instruction<NodeImpl> WAITING_FOR_PRIOR_SIBLINGS_BEFORE_READY = new WaitingForPriors(
            Instruction.BEGIN + 897000);

    public static final Instruction<NodeImpl> RECEIVE_MSG_BEFORE_READY = new MessageReceiver(
            Instruction.BEGIN + 898000);

    public static final Instruction<NodeImpl> SEND_MSG_BEFORE_READY = new MessageSender(
            Instruction.BEGIN + 899000);

    /**
     * Clearing sits at READY (1000000) and resetting one thousand above it (1001000).
     */
    public static final Instruction<NodeImpl> CLEAR_VARIABLES_WHEN_READY = new ClearVariables(
            null, Instruction.READY);

    public static final Instruction<NodeImpl> RESET_VARIABLES_WHEN_READY = new ResetVariables(
            null, Instruction.READY + 1000);

    /**
     * This takes the bare HALT_AFTER_APP_STARTED base, 2500000.
     */
    public static final Instruction<NodeImpl> HALT_AFTER_TASK_STARTED = new Halt<NodeImpl>(
            Instruction.HALT_AFTER_APP_STARTED);

    /**
     * These two sit above APP_RES_INJECTED at 4001000 and 4002000.
     */
    public static final Instruction<NodeImpl> REGISTER_COMPENSATION_ON_RES_INJECTED = new RegisterCompensation(
            Instruction.APP_RES_INJECTED + 1000);

    public static final Instruction<NodeImpl> NODES_EXCLUSIVE_CONTROL_FOR_TASK = new NodesGroupExclusive(
            null, Instruction.APP_RES_INJECTED + 2000);

    /**
     * BREAK_LOOP and CONTINUE_LOOP share 5000000 - 1000 = 4999000, just below START_CHILDREN_WHEN
     * at CHILDREN_STARTED.
     */
    public static final Instruction<NodeImpl> BREAK_LOOP = new BreakLoop(null,
            Instruction.CHILDREN_STARTED - 1000);

    public static final Instruction<NodeImpl> CONTINUE_LOOP = new ContinueLoop(
            null, Instruction.CHILDREN_STARTED - 1000);

    /**
     * The gate before children start mirrors the ready gate: halt-when 4990000, join/sync 4994000,
     * prior siblings 4995000, receive 4996000, send 4997000.
     */
    public static final Instruction<NodeImpl> HALT_BEFORE_CHILDREN_STARTED_WHEN = new HaltWhenNotSatisfied(
            null, Instruction.CHILDREN_STARTED - 10000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_CHILDREN_STARTED = new Join(
            Instruction.CHILDREN_STARTED - 6000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_CHILDREN_STARTED_OMIT_REENTER = new Join(
            Instruction.CHILDREN_STARTED - 6000, true);

    public static final Instruction<NodeImpl> SYNC_BEFORE_CHILDREN_STARTED = new Sync(
            Instruction.CHILDREN_STARTED - 6000);

    public static final Instruction<NodeImpl> WAITING_FOR_PRIOR_SIBLINGS_BEFORE_CHILDREN_STARTED = new WaitingForPriors(
            Instruction.CHILDREN_STARTED - 5000);

    public static final Instruction<NodeImpl> RECEIVE_MSG_BEFORE_CHILDREN_STARTED = new MessageReceiver(
            Instruction.CHILDREN_STARTED - 4000);

    public static final Instruction<NodeImpl> SEND_MSG_BEFORE_CHILDREN_STARTED = new MessageSender(
            Instruction.CHILDREN_STARTED - 3000);

    public static final Instruction<NodeImpl> START_CHILDREN_WHEN = new StartChildrenWhen(
            null, Instruction.CHILDREN_STARTED);

    /**
     * CREATE_DATA_AREA_4_MULTI_INSTANCE and CHILDREN_ITERATION_INIT share 5007000. ITERATION_BEGIN
     * sits at 5008000 and DEFERRED_DISPATCH at 5009000.
     */
    public static final Instruction<NodeImpl> CREATE_DATA_AREA_4_MULTI_INSTANCE = new CreateDataArea4MultiInstance(
            Instruction.CHILDREN_STARTED + 7000);

    public static final Instruction<NodeImpl> CHILDREN_ITERATION_INIT = new ChildrenIterationInit(
            Instruction.CHILDREN_STARTED + 7000);

    public static final Instruction<NodeImpl> CHILDREN_ITERATION_BEGIN = new ChildrenIterationBegin(
            Instruction.CHILDREN_STARTED + 8000);

    public static final Instruction<NodeImpl> DEFERRED_DISPATCH = new DeferredDispatch(
            Instruction.CHILDREN_STARTED + 9000);

    /**
     * The three start instructions all take DEFERRED_DISPATCH's label plus one, 5009001, which is
     * why DEFERRED_DISPATCH is declared above them.
     */
    public static final Instruction<NodeImpl> START_SUB_FLOW = new StartSubFlow(
            DEFERRED_DISPATCH.getLabel() + 1);

    public static final Instruction<NodeImpl> START_SUB_NODES = new StartSubNodes(
            DEFERRED_DISPATCH.getLabel() + 1);

    public static final Instruction<NodeImpl> START_TARGET_SUB_NODES = new StartTargetSubNodes(
            DEFERRED_DISPATCH.getLabel() + 1);

    /**
     * This constant is 5200000 - 10000 = 5190000, not the Instruction constant of the same name
     * (5200000). The two-phase exclusive control follows at 5191000.
     */
    public static final Instruction<NodeImpl> HALT_BEFORE_PARTIAL_COMPLETED = new Halt<NodeImpl>(
            Instruction.HALT_BEFORE_PARTIAL_COMPLETED - 10000);

    public static final Instruction<NodeImpl> NODES_EXCLUSIVE_CONTROL_FOR_TWO_PHASE = new NodesGroupExclusive(
            null, Instruction.HALT_BEFORE_PARTIAL_COMPLETED - 9000);

    /**
     * HALT_AFTER_PARTIAL_COMPLETED is at 5800000, and compensation registration one thousand above
     * it at 5801000.
     */
    public static final Instruction<NodeImpl> HALT_AFTER_PARTIAL_COMPLETED = new Halt<NodeImpl>(
            Instruction.HALT_AFTER_PARTIAL_COMPLETED);

    public static final Instruction<NodeImpl> REGISTER_COMPENSATION_ON_BIZ_COMPLETED = new RegisterCompensation(
            Instruction.HALT_AFTER_PARTIAL_COMPLETED + 1000);

    /**
     * CHILDREN_ITERATION_END = 6000000 - 1000 = 5999000, just below WAITING_AFTER_CHILDREN_STARTED
     * at CHILDREN_SYNCING.
     */
    public static final Instruction<NodeImpl> CHILDREN_ITERATION_END = new ChildrenIterationEnd(
            Instruction.CHILDREN_SYNCING - 1000);

    // Children Syncing

    public static final Instruction<NodeImpl> WAITING_AFTER_CHILDREN_STARTED = new WaitingForChildren<NodeImpl>(
            Instruction.CHILDREN_SYNCING);

    /**
     * REPEAT_CHILDREN_WHEN and REPEAT_CHILDREN share 6001000.
     */
    public static final Instruction<NodeImpl> REPEAT_CHILDREN_WHEN = new RepeatWhen(
            null, Instruction.CHILDREN_SYNCING + 1000);

    public static final Instruction<NodeImpl> REPEAT_CHILDREN = new Repeat(
            Instruction.CHILDREN_SYNCING + 1000);

    // Transferring

    public static final Instruction<NodeImpl> SUB_FLOW_PARTIAL_COMPLETED = new SubFlowPartialCompleted(
            Instruction.TRANSFERRING + 3000);

    /**
     * Transferring band: SUB_FLOW_PARTIAL_COMPLETED at 501003000, STOP_WHEN_SATISFIED at 501004000
     * and halt-when at 501005000.
     */
    public static final Instruction<NodeImpl> STOP_WHEN_SATISFIED = new BreakWhenSatisfied(
            null, Instruction.TRANSFERRING + 4000);

    public static final Instruction<NodeImpl> HALT_BEFORE_TRANSFERRING_WHEN = new HaltWhenNotSatisfied(
            null, Instruction.TRANSFERRING + 5000);

    /**
     * 501005000 + 1 = 501005001, the same value as Instruction.GROUP_EXCLUSIVE.
     */
    public static final Instruction<NodeImpl> NODES_EXCLUSIVE_CONTROL_BEFORE_TRANSFERRING = new NodesGroupExclusive(
            null, HALT_BEFORE_TRANSFERRING_WHEN.getLabel() + 1);

    /**
     * Join/sync at 501006000, then prior siblings at 501007000, receive at 501008000 and send at
     * 501009000.
     */
    public static final Instruction<NodeImpl> JOIN_BEFORE_TRANSFERRING = new Join(
            Instruction.TRANSFERRING + 6000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_TRANSFERRING_OMIT_REENTER = new Join(
            Instruction.TRANSFERRING + 6000, true);

    public static final Instruction<NodeImpl> SYNC_BEFORE_TRANSFERRING = new Sync(
            Instruction.TRANSFERRING + 6000);

    public static final Instruction<NodeImpl> WAITING_FOR_PRIOR_SIBLINGS_BEFORE_TRANSFERRING = new WaitingForPriors(
            Instruction.TRANSFERRING + 7000);

    public static final Instruction<NodeImpl> RECEIVE_MSG_BEFORE_TRANSFERRING = new MessageReceiver(
            Instruction.TRANSFERRING + 8000);

    public static final Instruction<NodeImpl> SEND_MSG_BEFORE_TRANSFERRING = new MessageSender(
            Instruction.TRANSFERRING + 9000);

    /**
     * DEFERRED_CHOICE = 501000000 + 10000 = 501010000.
     */
    public static final Instruction<NodeImpl> DEFERRED_CHOICE = new DeferredChoice(
            Instruction.TRANSFERRING + 10000);

    /**
     * EXCLUSIVE_CHOICE, FORK, SEQUENCE, FAST_ROUTE_M, FAST_ROUTE_X and MULTI_CHOICE all sit at
     * 501010001, one above DEFERRED_CHOICE.
     */
    public static final Instruction<NodeImpl> EXCLUSIVE_CHOICE = new ExclusiveChoice(
            DEFERRED_CHOICE.getLabel() + 1);

    public static final Instruction<NodeImpl> FORK = new Fork(
            DEFERRED_CHOICE.getLabel() + 1);

    public static final Instruction<NodeImpl> SEQUENCE = new Sequence(
            DEFERRED_CHOICE.getLabel() + 1);

    public static final Instruction<NodeImpl> FAST_ROUTE_M = new FastRouteM(
            null, DEFERRED_CHOICE.getLabel() + 1);

    public static final Instruction<NodeImpl> FAST_ROUTE_X = new FastRouteX(
            null, DEFERRED_CHOICE.getLabel() + 1);

    public static final Instruction<NodeImpl> MULTI_CHOICE = new MultiChoice(
            DEFERRED_CHOICE.getLabel() + 1);

    /**
     * Completion gate below COMPLETED (502000000): halt-when 501990000, join/sync 501991000, prior
     * siblings 501993000, receive 501998000, send 501999000.
     */
    public static final Instruction<NodeImpl> HALT_BEFORE_COMPLETED_WHEN = new HaltWhenNotSatisfied(
            null, Instruction.COMPLETED - 10000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_COMPLETED = new Join(
            Instruction.COMPLETED - 9000);

    public static final Instruction<NodeImpl> JOIN_BEFORE_COMPLETED_OMIT_REENTER = new Join(
            Instruction.COMPLETED - 9000, true);

    public static final Instruction<NodeImpl> SYNC_BEFORE_COMPLETED = new Sync(
            Instruction.COMPLETED - 9000);

    public static final Instruction<NodeImpl> WAITING_FOR_PRIOR_SIBLINGS_BEFORE_COMPLETED = new WaitingForPriors(
            Instruction.COMPLETED - 7000);

    public static final Instruction<NodeImpl> RECEIVE_MSG_BEFORE_COMPLETED = new MessageReceiver(
            Instruction.COMPLETED - 2000);

    public static final Instruction<NodeImpl> SEND_MSG_BEFORE_COMPLETED = new MessageSender(
            Instruction.COMPLETED - 1000);

    /**
     * INSTANCE_COMPLETE is at 502001000, with clear and reset following at 502002000 and
     * 502003000.
     */
    public static final Instruction<NodeImpl> INSTANCE_COMPLETE = new Complete(
            Instruction.COMPLETED + 1000);

    public static final Instruction<NodeImpl> CLEAR_VARIABLES_ON_COMPLETED = new ClearVariables(
            null, Instruction.COMPLETED + 2000);

    public static final Instruction<NodeImpl> RESET_VARIABLES_ON_COMPLETED = new ResetVariables(
            null, Instruction.COMPLETED + 3000);

    /**
     * DISPOSING - 1 = 599999999, the last possible label before DISPOSING.
     */
    public static final Instruction<NodeImpl> NODES_EXCLUSIVE_CONTROL_ON_BEFORE_DISPOSING = new NodesGroupExclusive(
            null, Instruction.DISPOSING - 1);

    // END
    public static final Instruction<NodeImpl> WAITING_CHILDREN_ON_END = new WaitingForChildren<NodeImpl>(
            Instruction.END);

    /**
     * End band: NOTIFY_SIBLING_BEFORE_END at 601009000 and UNLOCK at 601009100. END and END_FLOW
     * share 601009200, above WAITING_CHILDREN_ON_END at 601000000.
     */
    public static final Instruction<NodeImpl> NOTIFY_SIBLING_BEFORE_END = new NotifySibling(
            Instruction.END + 9000);

    public static final Instruction<NodeImpl> UNLOCK = new UnLock(null, null,
            Instruction.END + 9100);

    public static final Instruction<NodeImpl> END = new End<NodeImpl>(
            Instruction.END + 9200);

    public static final Instruction<NodeImpl> END_FLOW = new EndFlow(
            Instruction.END + 9200);

    // Error Delivering

    public static final Instruction<NodeImpl> CHECK_ERROR_DELIVER = new CheckErrorDeliver(
            Instruction.ERROR_DELIVERING + 9000);

    /**
     * ERROR_DELIVER = 700009000 + 1 = 700009001, one above CHECK_ERROR_DELIVER.
     */
    public static final Instruction<NodeImpl> ERROR_DELIVER = new ErrorDeliver(
            CHECK_ERROR_DELIVER.getLabel() + 1);

    // Error Throws

    public static final Instruction<NodeImpl> THROW_ERROR = new ThrowError<NodeImpl>(
            Instruction.ERROR_THROWS);

    /**
     * INTERRUPT_ON_ERROR shares the bare ERROR_THROWS label, 800000000, with THROW_ERROR.
     */
    public static final Instruction<NodeImpl> INTERRUPT_ON_ERROR = new InterruptOnError(
            Instruction.ERROR_THROWS);

    /**
     * Failure path: INSTANCE_FAILED at 800500000, SUSPEND_CHILDREN_ON_FAILED at 800999000 just
     * below HALT_ON_FAILED (801000000), then INSTANCE_RETRY at 801001000.
     */
    public static final Instruction<NodeImpl> INSTANCE_FAILED = new Fail(
            Instruction.FAILED);

    public static final Instruction<NodeImpl> SUSPEND_CHILDREN_ON_FAILED = new SuspendChildren<NodeImpl>(
            Instruction.ERROR_THROWS + 999000);

    public static final Instruction<NodeImpl> HALT_ON_FAILED = new Halt<NodeImpl>(
            Instruction.HALT_ON_FAILED);

    public static final Instruction<NodeImpl> INSTANCE_RETRY = new Retry(
            Instruction.HALT_ON_FAILED + 1000);

    /**
     * 802000000 + 2999000 = 804999000, one thousand below RESUME_FROM_FAILED at
     * RETURN_ERROR_RECOVERY (805000000).
     */
    public static final Instruction<NodeImpl> SIGNAL_CHILDREN_ON_RETRIED = new ResumeChildren<NodeImpl>(
            Instruction.RETRIED + 2999000);

    public static final Instruction<NodeImpl> RESUME_FROM_FAILED = new RestoreRecovery<NodeImpl>(
            Instruction.RETURN_ERROR_RECOVERY);

    // Error Delivered

    public static final Instruction<NodeImpl> TERMINATE_ON_ERROR_DELIVERED = new ErrorDelivered(
            Instruction.ERROR_DELIVERED);

    /**
     * Error-delivered band: TERMINATE_ON_ERROR_DELIVERED at 1000000000, exclusive control at
     * 1000001000, children termination at 1000002000.
     */
    public static final Instruction<NodeImpl> NODES_EXCLUSIVE_CONTROL_ON_ERROR_DELIVERED = new NodesGroupExclusive(
            null, Instruction.ERROR_DELIVERED + 1000);

    public static final Instruction<NodeImpl> TERMINATE_CHILDREN_ON_ERROR_DELIVERED = new TerminateChildren<NodeImpl>(
            Instruction.ERROR_DELIVERED + 2000);

    /**
     * Compensation at 1099997000, waiting at 1099998000 and error clearing at 1099999000 are the
     * three labels directly below GOTO_DISPOSING_ON_ERROR_DELIVERED (1100000000).
     */
    public static final Instruction<NodeImpl> START_UP_COMPENSATION_ON_DELIVERED = new StartupCompensation(
            Instruction.ERROR_DELIVERED + 99997000);

    public static final Instruction<NodeImpl> WAITING_CHILDREN_ON_DELIVERED = new WaitingForChildren<NodeImpl>(
            Instruction.ERROR_DELIVERED + 99998000);

    public static final Instruction<NodeImpl> CLEAR_ERROR_ON_ERROR_DELIVERED = new ClearError(
            Instruction.ERROR_DELIVERED + 99999000);

    public static final Instruction<NodeImpl> GOTO_DISPOSING_ON_ERROR_DELIVERED = new GotoDisposing<NodeImpl>(
            Instruction.GO_DISPOSING_ON_ERROR_DELIVERED);

    // Suspend

    public static final Instruction<NodeImpl> INSTANCE_SUSPEND = new Suspend(
            Instruction.SUSPENDED);

    /**
     * SUSPEND_CHILDREN_ON_SUSPENDED = 1300999000, just below HALT_ON_SUSPENDED (1301000000).
     * INSTANCE_RESUME follows at 1301001000.
     */
    public static final Instruction<NodeImpl> SUSPEND_CHILDREN_ON_SUSPENDED = new SuspendChildren<NodeImpl>(
            Instruction.SUSPENDED + 999000);

    public static final Instruction<NodeImpl> HALT_ON_SUSPENDED = new Halt<NodeImpl>(
            Instruction.HALT_ON_SUSPENDED);

    public static final Instruction<NodeImpl> INSTANCE_RESUME = new Resume(
            Instruction.HALT_ON_SUSPENDED + 1000);

    /**
     * RESUMED 1302000000 + 7999000 = 1309999000, one thousand below RESUME_FROM_SUSPENDED at
     * 1310000000.
     */
    public static final Instruction<NodeImpl> SIGNAL_CHILDREN_ON_SUSPENDED = new ResumeChildren<NodeImpl>(
            Instruction.RESUMED + 7999000);

    public static final Instruction<NodeImpl> RESUME_FROM_SUSPENDED = new RestoreRecovery<NodeImpl>(
            Instruction.RETURN_SUSPENSION_RECOVERY);

    // Terminate

    public static final Instruction<NodeImpl> INSTANCE_TERMINATE = new Terminate(
            Instruction.TERMINATED);

    /**
     * Terminated band: children termination at 1200997000, compensation at 1200998000 and waiting
     * at 1200999000, then GOTO_DISPOSING_ON_TERMINATED at 1201000000.
     */
    public static final Instruction<NodeImpl> TERMINATE_CHILDREN_ON_TERMINATED = new TerminateChildren<NodeImpl>(
            Instruction.TERMINATED + 997000);

    public static final Instruction<NodeImpl> START_UP_COMPENSATION_ON_TERMINATED = new StartupCompensation(
            Instruction.TERMINATED + 998000);

    public static final Instruction<NodeImpl> WAITING_CHILDREN_ON_TERMINATED = new WaitingForChildren<NodeImpl>(
            Instruction.TERMINATED + 999000);

    public static final Instruction<NodeImpl> GOTO_DISPOSING_ON_TERMINATED = new GotoDisposing<NodeImpl>(
            Instruction.GO_DISPOSING_ON_TERMINATED);

}
