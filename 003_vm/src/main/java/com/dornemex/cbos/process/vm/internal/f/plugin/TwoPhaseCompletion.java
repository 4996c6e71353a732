/*
 * Makes a node complete in two phases. The pre step wraps the Task, marks the node as two-phase
 * and adds halts both before and after partial completion. The post step lets the task compile
 * against the node.
 */
package com.dornemex.cbos.process.vm.internal.f.plugin;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.wrapper.TaskWrapper;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Task;

/**
 * 标识节点的完成分两步执行。<br>
 */
public class TwoPhaseCompletion extends Feature {

    public static final String NAME = "two-phase-completion";   
    /**
     * The single task used by both steps: it is wrapped in preHandle and compiled in postHandle.
     */
    private Task task;
    
    public TwoPhaseCompletion(Task task) {
        this.task = task;
    }
    
    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String[] getCategories() {
        return new String[] { "biz" };
    }

    @Override
    public int getIndex() {
        return 0;
    }

    @Override
    public void preHandle(NodeImpl node) {
        node.insert(new TaskWrapper(task));
        node.setTwoPhase();
        // The two halts sit on either side of the partial completion, so execution stops once
        // before it and once after it.
        node.insert(NIS.HALT_BEFORE_PARTIAL_COMPLETED);
        node.insert(NIS.HALT_AFTER_PARTIAL_COMPLETED);
    }

    @Override
    public void postHandle(NodeImpl node) {
        task.compile(node);
    }

}
