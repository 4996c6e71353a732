/*
 * Declares the node-level events as shared constants, each built from a numeric code and a name.
 * It also keeps a table from name to event so valueOf can recover an event from its name. The
 * table is filled once in the static initializer and is not changed afterwards.
 */
package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.internal.EventImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * 声明流程节点可能有的事件
 *
 */
public final class NodeEvents {

    /**
     * Uses the same code and name as FlowEvents.ON_CREATED.
     */
    public static final Event<Node> ON_CREATED = new EventImpl<Node>(100000, "created");
    /**
     * 节点就绪
     */
    public static final Event<Node> ON_READY = new EventImpl<Node>(1000000, "ready");
    /**
     * 业务开始
     */
    public static final Event<Node> ON_BIZ_STARTED = new EventImpl<Node>(2000000,
            "biz.started");
    /**
     * 结果被注入
     */
    public static final Event<Node> ON_RESULT_INJECTED = new EventImpl<Node>(4000000,
            "result.injected");
    /**
     * Its name carries the app. prefix, so valueOf finds it only under app.partial.completed.
     */
    public static final Event<Node> ON_PARTIAL_COMPLETED = new EventImpl<Node>(5500000,
            "app.partial.completed");
    /**
     * 业务完成
     */
    public static final Event<Node> ON_BIZ_COMPLETED = new EventImpl<Node>(5900000,
            "biz.completed");
    /**
     * 子任务开始
     */
    public static final Event<Node> ON_CHILDREN_STARTED = new EventImpl<Node>(5000000,
            "children.started");
    /**
     * 子任务完成
     */
    public static final Event<Node> ON_CHILDREN_FINISHED = new EventImpl<Node>(7000000,
            "children.finished");
    /**
     * 任务转移
     */
    public static final Event<Node> ON_TRANSFERRED = new EventImpl<Node>(501000000, "transfered");
    /**
     * 任务完成
     */
    public static final Event<Node> ON_COMPLETED = new EventImpl<Node>(502000000, "completed");
    /**
     * 任务失败
     */
    public static final Event<Node> ON_FAILED = new EventImpl<Node>(800500000, "failed");
    /**
     * 任务重试
     */
    public static final Event<Node> ON_RETRIED = new EventImpl<Node>(802000000, "retried");
    /**
     * 错误被分发
     */
    public static final Event<Node> ON_ERROR_DELIVERED = new EventImpl<Node>(1000000000,
            "error.delivered");
    /**
     * 任务终止
     */
    public static final Event<Node> ON_TERMINATED = new EventImpl<Node>(1200000000, "terminated");
    /**
     * 任务挂起
     */
    public static final Event<Node> ON_SUSPENED = new EventImpl<Node>(1300000000, "suspended");
    /**
     * 任务继续
     */
    public static final Event<Node> ON_RESUMED = new EventImpl<Node>(1302000000, "resumed");
    // 按名称查找事件，ON_RESULT_INJECTED 不在其中
    private static Map<String, Event<Node>> events = new HashMap<String, Event<Node>>();

    static {
        // Each key comes from the constant's getName(), so the table holds 15 entries, and a
        // repeated name would let the later put replace the earlier one.
        events.put(ON_CREATED.getName(), ON_CREATED);
        events.put(ON_READY.getName(), ON_READY);
        events.put(ON_BIZ_STARTED.getName(), ON_BIZ_STARTED);
        events.put(ON_PARTIAL_COMPLETED.getName(), ON_PARTIAL_COMPLETED);
        events.put(ON_BIZ_COMPLETED.getName(), ON_BIZ_COMPLETED);
        events.put(ON_CHILDREN_STARTED.getName(), ON_CHILDREN_STARTED);
        events.put(ON_CHILDREN_FINISHED.getName(), ON_CHILDREN_FINISHED);
        // The key for this entry is the string transfered, exactly as given to the constant.
        events.put(ON_TRANSFERRED.getName(), ON_TRANSFERRED);
        events.put(ON_COMPLETED.getName(), ON_COMPLETED);
        events.put(ON_FAILED.getName(), ON_FAILED);
        events.put(ON_RETRIED.getName(), ON_RETRIED);
        events.put(ON_ERROR_DELIVERED.getName(), ON_ERROR_DELIVERED);
        events.put(ON_TERMINATED.getName(), ON_TERMINATED);
        // Stored under the name suspended, even though the field is named ON_SUSPENED.
        events.put(ON_SUSPENED.getName(), ON_SUSPENED);
        events.put(ON_RESUMED.getName(), ON_RESUMED);
    }

    /**
     * Returns the constant whose name matches exactly. Unknown names, result.injected and null all
     * give null, because HashMap accepts a null key in get.
     */
    public static Event<Node> valueOf(String name) {
        return events.get(name);
    }
}
