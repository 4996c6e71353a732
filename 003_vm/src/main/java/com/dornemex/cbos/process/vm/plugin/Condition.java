/*
 * Defines the pluggable test that decides whether execution may proceed, plus two constant
 * conditions that ignore their input.
 */
package com.dornemex.cbos.process.vm.plugin;

import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * 定义条件逻辑控制用来正确执行流程演进
 *
 */
public interface Condition {

    /**
     * 恒为真的条件
     */
    public static Condition TRUE = new Condition() {

        @Override
        public boolean test(Execution<? extends VariableScope> e) {
            // Returns true for any execution, including null, and never throws.
            return true;
        }

        // There is nothing to compile, so both constants work without any preparation step.
        @Override
        public void compile(VariableScope vs) {
            // void
        }
    };
    /**
     * 恒为假的条件
     */
    public static Condition FALSE = new Condition() {

        @Override
        public boolean test(Execution<? extends VariableScope> e) {
            // Returns false for any execution, including null.
            return false;
        }

        @Override
        public void compile(VariableScope vs) {
            // void
        }
    };

    /**
     * 判断条件是否成立
     *
     * @param execution 返回当前运行的线程对象
     * @return 返回当前条件是否符合返回true，否则false
     */
    public boolean test(Execution<? extends VariableScope> execution)
            throws Exception;


    // 编译申明的配置参数
    public void compile(VariableScope vs);
}
