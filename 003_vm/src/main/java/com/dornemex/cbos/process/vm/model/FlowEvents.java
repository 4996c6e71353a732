/*
 * Holds the flow-level events as shared constants, each built from a numeric code and a name.
 * Except for started, each code and name matches the same-named event in NodeEvents; completed,
 * for example, is 502000000 in both. Unlike NodeEvents, it has no lookup by name.
 */
package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.internal.EventImpl;

/**
 * 流程事件定义
 *
 */
public final class FlowEvents {

    public static final Event<Flow> ON_CREATED = new EventImpl<Flow>(100000, "created");
    public static final Event<Flow> ON_STARTED = new EventImpl<Flow>(5000000, "started");
    public static final Event<Flow> ON_COMPLETED = new EventImpl<Flow>(502000000, "completed");
    public static final Event<Flow> ON_SUSPENDED = new EventImpl<Flow>(1300000000, "suspended");
    public static final Event<Flow> ON_RESUMED = new EventImpl<Flow>(1302000000, "resumed");
    public static final Event<Flow> ON_RETRIED = new EventImpl<Flow>(802000000, "retried");
    public static final Event<Flow> ON_FAILED = new EventImpl<Flow>(800500000, "failed");
    public static final Event<Flow> ON_TERMINATED = new EventImpl<Flow>(1200000000, "terminated");
}
