package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 事件监听器
 *
 */
public interface Listener<E extends Execution<? extends VariableScope>> {

    // 编译申明的配置参数
    public void compile(VariableScope vs);

    /**
     * 执行Listener逻辑
     *
     * @param execution 执行体
     * @param caller    上一级调用者的执行体
     * @throws Exception
     */
    public void execute(E execution, Execution<?> caller)
            throws Exception;

    /**
     * 当前listener标识
     *
     * @return 标识
     */
    public String getId();
}
