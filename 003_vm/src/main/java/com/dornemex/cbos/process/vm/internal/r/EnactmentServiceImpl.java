/*
 * Runtime enactment operations on one flow context, each addressing an execution by id. The
 * deferred-choice and start-node calls first check that the node definition carries the matching
 * NIS feature, and throw if it does not. They then cast the public Node or Transition arguments to
 * their internal types and pass them to DeferredChoice or DeferredDispatch. Append requests go to
 * a new Append helper built for each call.
 */
package com.dornemex.cbos.process.vm.internal.r;

import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.node.DeferredChoice;
import com.dornemex.cbos.process.vm.internal.i.node.DeferredDispatch;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.util.Append;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.runtime.EnactmentService;
import com.dornemex.cbos.process.vm.runtime.Execution;

public class EnactmentServiceImpl implements EnactmentService {

	private FlowContextImpl ctx;
	
	EnactmentServiceImpl(FlowContextImpl ctx) {
		this.ctx = ctx;
	}

	@Override
	public void setDeferredChoice(String executionId, Node... targets) {
		ExecutionImpl<NodeImpl> e = ctx.getNodeExecution(executionId);
		// DeferredChoice must be enabled on the node, otherwise the call throws.
		if (!e.getDefine().contains(NIS.DEFERRED_CHOICE)) {
			throw new RuntimeException("没有启用DeferredChoice或AdHoc特性。");
		}
		NodeImpl[] nodes = new NodeImpl[targets.length];
		for (int i = 0; i < nodes.length; i++) {
			// Every target must be a NodeImpl. Any other Node implementation fails with a
			// ClassCastException.
			nodes[i] = (NodeImpl)targets[i];
		}
		DeferredChoice.setDeferredChoice(e, nodes);
	}

	@Override
	public void setDeferredChoice(String executionId, Transition... targets) {
		ExecutionImpl<NodeImpl> e = ctx.getNodeExecution(executionId);
		if (!e.getDefine().contains(NIS.DEFERRED_CHOICE)) {
			throw new RuntimeException("没有启用DeferredChoice或AdHoc特性。");
		}
		TransitionImpl[] transitions = new TransitionImpl[targets.length];
		for (int i = 0; i < transitions.length; i++) {
			// Every target must be a TransitionImpl, or the cast throws.
			transitions[i] = (TransitionImpl)targets[i];
		}
		DeferredChoice.setDeferredChoice(e, transitions);
	}
	
	@Override
	public void disableTransit(String executionId) {
		// A deferred choice with no target nodes, so no successor is chosen.
		setDeferredChoice(executionId, new Node[0]);
	}
	
	/**
	 * 在指定的节点执行对象后追加指定节点。
	 * @param executionId 在该执行对象后追加
	 * @param isSequence 是否按顺序追加
	 * @param isAssistant true 辅助对象；false 继任对象
	 * @param nodes 追加的节点
	 * @return
	 */
	@Override
	public Execution<? extends Node>[] append(String executionId, boolean isSequence, boolean isAssistant, Node... nodes) {
		// A new Append helper bound to this context is created on every call.
		Append append = new Append(ctx);
		return append.append(executionId, isSequence, isAssistant, nodes);
	}
	
	/**
	 * 为启用DeferredDispatch特性的执行对象设置开始的子节点。
	 * @param executionId 执行对象ID
	 * @param children 开始的子节点
	 */
	@Override
	public void setStartSubNodes(String executionId, Node... children) {
		ExecutionImpl<NodeImpl> e = ctx.getNodeExecution(executionId);
		if (!e.getDefine().contains(NIS.DEFERRED_DISPATCH)) {
			throw new RuntimeException("没有启用DeferredDispatch特性。");
		}
		NodeImpl[] nodes = new NodeImpl[children.length];
		for (int i = 0; i < nodes.length; i++) {
			nodes[i] = (NodeImpl)children[i];
		}
		// Unlike the other calls, this one requires the DeferredDispatch feature, and the chosen
		// children are passed to DeferredDispatch.
		DeferredDispatch.setDeferredChoice(e, nodes);
	}
	
	@Override
	public void setStartNodes(Node... children) {
		// Start nodes are the start sub-nodes of the context's root execution.
		setStartSubNodes(ctx.getRootExecution().getId(), children);
	}
	
	/**
	 * 在父节点下追加子节点。
	 * @param parentId 父节点对应的执行ID
	 * @param nodeIds 子节点id。
	 * @return
	 */
	@Override
	public Execution<?>[] append(String parentId, String... nodeIds) {
		Append append = new Append(ctx);
		return append.append(parentId, nodeIds);
	}
}
