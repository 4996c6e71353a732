package com.dornemex.cbos.process.vm.runtime;

import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Transition;

/**
 * 增强服务
 * 
 * 
 */
public interface EnactmentService {
	/**
	 * 设置延迟择一节点
	 * 
	 * @param tag
	 * @param nodes
	 */
	public void setDeferredChoice(String tag, Node... nodes);

	/**
	 * 设置延迟择一路由
	 * 
	 * @param tag
	 * @param trans
	 */
	public void setDeferredChoice(String tag, Transition... trans);

	/**
	 * 设置子流程启动节点
	 * 
	 * @param tag
	 * @param nodes
	 */
	public void setStartSubNodes(String tag, Node... nodes);

	/**
	 * 设置可启动节点
	 * 
	 * @param nodes
	 */
	public void setStartNodes(Node... nodes);

	public void disableTransit(String execId);

	/**
	 * Both append forms take the id of an existing execution. This one takes Node objects plus
	 * merge and tail flags; the other takes only node names.
	 */
	public Execution[] append(String execId, boolean merge, boolean tail, Node... nodes);

	public Execution[] append(String execId, String... nodeNames);
}
