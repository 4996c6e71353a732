/*
 * Instruction is the contract for one step run against an ExecutionImpl, identified by an int
 * label and run through invoke, which returns an int. The constants divide the label space into
 * ordered bands: pre-ready and ready, children start and sync, business, transferring and
 * completion, disposing and end, then error delivering, error throwing, error delivered,
 * terminated and suspended. NIS builds its labels as offsets from these bases.
 */
package com.dornemex.cbos.process.vm.internal.i;

import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

public interface Instruction<E extends VariableScopeImpl<?>> {

    /**
     * NEXT and HALT are small values, well below PLUGIN_OFFSET (40000) and every band base.
     */
    public static final int NEXT = 1;
    public static final int HALT = 0;

    public static final int PLUGIN_OFFSET = 40000;
    public static final int BEGIN = 100000;
    public static final int READY = 1000000;
    public static final int APP_BIZ_STARTED = 2000000;
    public static final int HALT_AFTER_APP_STARTED = 2500000;

    public static final int APP_RES_INJECTED = 4000000;
    public static final int CHILDREN_STARTED = 5000000;
    public static final int HALT_BEFORE_PARTIAL_COMPLETED = 5200000;
    public static final int BIZ_PARTIAL_COMPLETED = 5500000;
    public static final int HALT_AFTER_PARTIAL_COMPLETED = 5800000;
    public static final int APP_BIZ_COMPLETED = 5900000;
    public static final int CHILDREN_SYNCING = 6000000;
    public static final int CHILDREN_FINISHED = 7000000;

    public static final int BIZ = 500000000;
    public static final int TRANSFERRING = 501000000;
    public static final int COMPLETED = 502000000;
    public static final int DISPOSING = 600000000;
    public static final int END = 601000000;
    public static final int OMITTED = 602000000;
    public static final int GO_DISPOSING_ON_OMITTED = 602100000;

    public static final int ERROR_DELIVERING = 700000000;

    public static final int ERROR_THROWS = 800000000;
    /**
     * Error sub-steps are offsets from ERROR_THROWS: FAILED = 800000000 + 500000 = 800500000,
     * HALT_ON_FAILED = 801000000, RETRIED = 802000000, RETURN_ERROR_RECOVERY = 805000000.
     */
    public static final int FAILED = ERROR_THROWS + 500000;
    public static final int HALT_ON_FAILED = ERROR_THROWS + 1000000;
    public static final int RETRIED = ERROR_THROWS + 2000000;
    public static final int RETURN_ERROR_RECOVERY = ERROR_THROWS + 5000000;

    public static final int ERROR_DELIVERED = 1000000000;
    public static final int GO_DISPOSING_ON_ERROR_DELIVERED = 1100000000;

    public static final int TERMINATED = 1200000000;
    /**
     * GO_DISPOSING_ON_TERMINATED = 1200000000 + 1000000 = 1201000000.
     */
    public static final int GO_DISPOSING_ON_TERMINATED = TERMINATED + 1000000;

    public static final int SUSPENDED = 1300000000;
    public static final int HALT_ON_SUSPENDED = SUSPENDED + 1000000;
    public static final int RESUMED = SUSPENDED + 2000000;
    /**
     * The largest base, RETURN_SUSPENSION_RECOVERY = 1300000000 + 10000000 = 1310000000, stays
     * below Integer.MAX_VALUE (2147483647), so none of these int sums overflow.
     */
    public static final int RETURN_SUSPENSION_RECOVERY = SUSPENDED + 10000000;

    /**
     * GROUP_EXCLUSIVE = 501000000 + 5001 = 501005001, inside the transferring band.
     */
    public static final int GROUP_EXCLUSIVE = TRANSFERRING + 5001;

    /**
     * NIS reads getLabel on some constants to place others one label above them.
     */
    public int getLabel();

    public int invoke(ExecutionImpl<E> execution) throws Exception;

}
