/*
 * Makes a node a task node. The pre step wraps the Task, marks the node as a task and, when a
 * Result is given, adds a halt after the task starts plus a response wrapper. The post step then
 * lets the task, and the result if there is one, compile against the node.
 */
package com.dornemex.cbos.process.vm.internal.f.plugin;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.wrapper.ResponseWrapper;
import com.dornemex.cbos.process.vm.internal.i.wrapper.TaskWrapper;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.plugin.Result;
import com.dornemex.cbos.process.vm.plugin.Task;

public class TaskStart extends Feature {

    public static final String NAME = "task-start";   
    
    private Task task;
    /**
     * May be null. Every use is guarded, so a null Result just leaves out the halt, the response
     * wrapper and the result's compile.
     */
    private Result res;
    
    public TaskStart(Task task, Result res) {
        this.task = task;
        this.res = res;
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
        node.setTask();
        if (res != null) {
            node.insert(NIS.HALT_AFTER_TASK_STARTED);
            node.insert(new ResponseWrapper(res));
        }
    }

    @Override
    public void postHandle(NodeImpl node) {
        task.compile(node);
        if (res != null) {
            res.compile(node);
        }
    }

}
