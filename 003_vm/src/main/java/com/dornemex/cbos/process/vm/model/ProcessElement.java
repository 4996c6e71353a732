package com.dornemex.cbos.process.vm.model;

/**
 * 流程元素，所有的流程中的元素都实现了该接口
 *
 */
public interface ProcessElement {

    /**
     * 返回当前流程元素的ID
     *
     * @return 流程元素的ID
     */
    public String getId();

    /**
     * 节点的描述信息
     *
     * @return 描述信息
     */
    public String getTitle();

    /**
     * 所在的流程定义
     *
     * @return 返回流程定义
     */
    public Flow getFlow();
}
