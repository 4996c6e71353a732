/*
 * Contract for a task: compile receives the declaring scope, and start launches the task on a node
 * Execution and may throw.
 */
package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 任务接口
 *
 */
public interface Task {

    // 编译申明的配置参数
    public void compile(VariableScope vs);

    public void start(Execution<? extends Node> execution)
            throws Exception;
}
