package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 业务处理
 *
 */
public interface Application {

    // 编译申明的配置参数
    public void compile(VariableScope vs);

    /**
     * 调用业务处理
     *
     * @param execution 当前执行体
     * @throws Exception
     */
    public void invoke(Execution<? extends Node> execution)
            throws Exception;
}
