/*
 * Contract for post-processing a node's result: compile receives the declaring scope, and inject
 * works on a node-bound Execution and may throw any Exception.
 */
package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.List;

/**
 * 节点结果加工处理接口
 *
 */
public interface Result {

    // 编译申明的配置参数
    public void compile(VariableScope vs);

    /**
     * 加工结果并注入到当前节点中
     *
     * @param execution 待加工的会话对象
     * @throws Exception
     */
    public void inject(Execution<Node> execution)
            throws Exception;

    /**
     * What the list holds, and whether it may be empty, is up to each implementation.
     */
    public List<String> getAffectedVariables();
}
