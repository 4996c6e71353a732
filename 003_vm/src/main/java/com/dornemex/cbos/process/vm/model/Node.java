package com.dornemex.cbos.process.vm.model;

import java.util.List;

/**
 * 流程图中所有节点可能的一种表现形式。它描述了一个一个业务执行单元的静态定义。
 *
 */
public interface Node extends VariableScope {

    /**
     * 节点所属父节点
     *
     * @return 父节点定义
     */
    public Node getParent();

    /**
     * 获取所有子节点
     *
     * @return 返回节点集合
     */
    public List<? extends Node> getChildren();

    /**
     * 获取出口
     *
     * @return 返回序列集合
     */
    public List<? extends Transition> getOutGoing();

    /**
     * 获取入口
     *
     * @return 返回序列集合
     */
    public List<? extends Transition> getInComing();

    /**
     * 是起点
     *
     * @return true表示起点
     */
    public boolean isStart();

    /**
     * 是终点
     *
     * @return true表示终点
     */
    public boolean isEnd();

    /**
     * 是组件
     *
     * @return true表示组件
     */
    public boolean isComposite();

    /**
     * 获取所有特征
     *
     * @return 特征集合
     */
    public String[] getFeatures();

    /**
     * 定义节点执行某些操作的阶段
     *
     */
    public static enum Stage {

        /**
         * 节点就绪之前
         */
        BEFORE_READY,
        /**
         * 子分支启动之前
         */
        BEFORE_CHILDREN_STARTED,
        /**
         * 转移之前
         */
        BEFORE_TRANSFERRING,
        /**
         * 节点关闭之前
         */
        BEFORE_CLOSED;
    }
}
