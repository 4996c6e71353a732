/*
 * Models a group of nodes that is also a variable scope inside its flow. Nodes are added while the
 * flow is built. solidify, called from the flow's solidify, freezes the group's variables,
 * listeners and node map, and inserts one listener-invocation instruction per group listener into
 * each member node. Names not declared here resolve through the flow's available variables.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.wrapper.InvokeScopeListener;
import com.dornemex.cbos.process.vm.internal.i.wrapper.ListenerWrapper;
import com.dornemex.cbos.process.vm.internal.i.wrapper.ScopeListenerWrapper;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Group;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public final class GroupImpl extends VariableScopeImpl<GroupImpl> implements Group,VariableScope {
	
	private Map<String,NodeImpl> nodes = new HashMap<String, NodeImpl>();
	
	public GroupImpl(FlowImpl flow, String id, String title) {
		super(flow,id,title,Priority.STACK);
	}
	
	@Override
	public Map<String, ? extends Node> getNodes() {
     	return nodes;
	}

	public boolean contains(Node node) {
		return nodes.containsKey(node.getId());
	}

	@Override
	public NodeImpl getNode(String id) {
		//不进行节点访问合法性检查。
		return nodes.get(id);
	}

	void addNode(NodeImpl node) {
		// A node with an existing id replaces the earlier one; after solidify the map is
		// unmodifiable and this throws.
		nodes.put(node.getId(), node);
	}

	void solidify() {
		super.solidifyVariables();
		super.solidifyListeners();
		// The instructions are built once and the same instances go into every member node, e.g.
		// two listeners and three nodes give six insertions of two objects.
		ArrayList<Instruction<NodeImpl>> notifiers = new ArrayList<Instruction<NodeImpl>>();
		for(ListenerWrapper<GroupImpl> l : this.getListeners()) {
			notifiers.add(new InvokeScopeListener(l, this)); 
		}
		for(NodeImpl node : nodes.values()) {
			for(Instruction<NodeImpl> i : notifiers ) {
				node.insert(i);
			}
		}
		nodes = Collections.unmodifiableMap(nodes);
	}

	@Override
	Map<String, VariableImpl<? extends VariableScope>> getOtherAvailableVariables() {
		return getFlow().getAvailableVariables();
	}
	
	public void addListener(Event<Node> e,
			Listener<Execution<Group>> listener) {
		// Registered with this group as scope, so the flow's solidify compiles the listener
		// against the group.
		getFlow().registerListener(listener,this);
		Listener<ExecutionImpl<GroupImpl>> l = (Listener) listener;
 		addListener(new ScopeListenerWrapper(e, l, getFlow()));
	}

}
