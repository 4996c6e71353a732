/*
 * Interface for a process definition that is also the global variable scope. It looks up graph
 * elements, nodes, transitions and groups by name, exposes the input and output variables, and
 * creates running instances as FlowContext objects. Besides these, it reports its mode, its
 * synchronizer and whether it is a sub-flow, and it gives text dumps and a checksum of its
 * programs.
 */
package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.internal.m.a.Graph;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * 过程接口。用它来获取流程元数据、实现类型创建实例。它是一个过程，也是一个全局域。
 * 
 */
public interface Flow extends VariableScope {
	String ROOT = "$";

	/**
	 * 获取图中的任何元素，包括节点和转移。
	 * 
	 * @param name
	 *            元素唯一名称
	 * @return 元素对象
	 */
	ProcessElement getElement(String name);

	Node getNode(String name);

	Transition getTransition(String name);

	Node getRoot();

	/**
	 * A flow reports exactly one of these four modes through getMode.
	 */
	public enum Mode {
		MSG_DRIVEN, CONTROL_FLOW, RULE, FSM
	}

	Graph getGraph();

	Mode getMode();

	Map<String, ? extends Node> getNodes();

	Group getScope(String name);

	Map<String, ? extends Group> getScopes();

	List<? extends Variable<? extends Flow>> getInputVariables();

	List<? extends Variable<? extends Flow>> getOutputVariables();

	/**
	 * 实例化。
	 * 
	 * @return
	 */
	FlowContext newInstance();

	/**
	 * Rebuilds an instance from a DOM document, whereas newInstance starts a fresh one.
	 */
	FlowContext fromXml(Document document);

	Synchronizer getSynchronizer();

	boolean isSubFlow();

	/**
	 * msg driven flow
	 * 
	 * 微程序在这里是逻辑概念
	 * 
	 * @return
	 */
	String dumpMicroPrograms();

	/**
	 * 图的用户图示。
	 * 
	 * @return
	 */
	String dumpDiagram();

	/**
	 * 获取微程序代码的循环冗余校验值。
	 * 
	 * @return
	 */
	String getCrc();

	/**
	 * 判断两个节点的先后次序。它们之间没有前驱后继关系时就不存在先后次序。前驱次序永远小于后继次序。
	 * 
	 * @param prev
	 * @param next
	 * @return
	 */
	boolean isBefore(String prev, String next);
}
