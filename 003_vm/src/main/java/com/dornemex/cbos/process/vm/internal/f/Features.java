/*
 * Shared instances of four features, created once when the interface is loaded, so every node that
 * uses one of them refers to the same object rather than building its own.
 */
package com.dornemex.cbos.process.vm.internal.f;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenExclusiveControl;
import com.dornemex.cbos.process.vm.internal.f.advanced.DeferredDispatch;
import com.dornemex.cbos.process.vm.internal.f.advanced.EntryExclusiveControl;
import com.dornemex.cbos.process.vm.internal.f.advanced.ExitExclusiveControl;

/**
 * common features
 *
 */

public interface Features {

    public static final Feature ENTRY_EXCLUSIVE = new EntryExclusiveControl();

    /**
     * ChildrenExclusiveControl declares no instance fields, so sharing this one object across
     * nodes carries no per-node state.
     */
    public static final Feature CHILDREN_EXCLUSIVE = new ChildrenExclusiveControl();

    public static final Feature DEFERRED_DISPATCH = new DeferredDispatch();

    public static final Feature EXIT_EXCLUSIVE = new ExitExclusiveControl();
}
