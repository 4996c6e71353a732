package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * 流程图中连接两个节点的边
 *
 */
public interface Transition extends ProcessElement {

    /**
     * 获取边所属的类型
     *
     * @return 边的类型
     */
    public Type getType();

    /**
     * 获取初始顶点
     *
     * @return 返回边的初始顶点
     */
    public Node getSource();

    /**
     * 获取终止顶点
     *
     * @return 返回边的终止顶点
     */
    public Node getTarget();

    /**
     * 流转条件
     *
     * @return 流转条件
     */
    public Condition getCondition();

    /**
     * 边的类型
     *
     */
    public static enum Type {

        /**
         * 正常定义
         */
        NORMAL,
        /**
         * 错误定义
         *
         */
        ERROR,
        /**
         * 前进定义
         *
         */
        FORWARD,
        /**
         * 回退定义
         *
         */
        BACKWARD,
        /**
         * 补偿定义
         */
        COMPENSATION,
        /**
         * 重定向
         */
        REDIRECT;
    }
}
