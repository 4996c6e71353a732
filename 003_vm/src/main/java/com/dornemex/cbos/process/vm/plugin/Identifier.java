package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 从节点Execution中提取标识
 *
 */
public interface Identifier {

    /**
     * 从当前节点Execution上下文获取业务标识
     *
     * @param execution
     * @return 正常返回业务对象ID
     */
    public Object[] getIds(Execution<?> execution);

    // 编译申明的配置参数
    public void compile(VariableScope vs);
}
