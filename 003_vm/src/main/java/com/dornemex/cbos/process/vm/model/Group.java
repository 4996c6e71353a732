/*
 * Declares a component of nodes, reachable as a map or singly by id.
 */
package com.dornemex.cbos.process.vm.model;

import java.util.Map;

/**
 * 流程组件，组件可以看做比独立节点大一点的流程定义，用于构成更大的流程
 *
 */
public interface Group extends VariableScope {

    public Map<String, ? extends Node> getNodes();

    public Node getNode(String id);
}
