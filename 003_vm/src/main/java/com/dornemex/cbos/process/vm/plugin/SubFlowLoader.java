package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 返回真实需要加载的子流程定义
 *
 */
public interface SubFlowLoader {

    /**
     * 返回当前执行语义上下文需要加载的子流程定义
     *
     * @param execution 当前的执行体
     * @return 返回加载后的流程定义
     */
    public Flow getFlow(Execution<? extends Node> execution);
}
