/*
 * Holds a workflow model through a build-then-freeze lifecycle. Elements register by id, and
 * register sorts them into ordered node and transition maps, a group map, or a variable list whose
 * index is the variable's address; listeners get sequential indexes. While building, callers add
 * inputs, outputs, listeners and deferred features. solidify then freezes lists and maps, runs
 * deferred features, inserts synchronizer, sub-flow and end-of-flow instructions into nodes,
 * validates against the mode, sets readOnly and computes a CRC32 fingerprint. newInstance and
 * fromXml hand the model to FlowContextImpl to build runtime contexts.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.wrapper.FlowListenerWrapper;
import com.dornemex.cbos.process.vm.internal.i.wrapper.InvokeFlowListener;
import com.dornemex.cbos.process.vm.internal.i.wrapper.ListenerWrapper;
import com.dornemex.cbos.process.vm.internal.m.a.Graph;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.internal.r.FlowContextImpl;
import com.dornemex.cbos.process.vm.internal.r.mode.ModeImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Group;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.ProcessElement;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.FlowContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.w3c.dom.Document;

/****
 * 定义工作流流程模型
 */
@SuppressWarnings("unchecked")
public final class FlowImpl extends VariableScopeImpl<FlowImpl> implements Flow, VariableScope {
	// 所有流程元素
	private Map<String, ProcessElement> elements = new HashMap<String, ProcessElement>();
	// 节点
	private Map<String, NodeImpl> nodes = new LinkedHashMap<String, NodeImpl>();
	// 所有连接线
	private Map<String, TransitionImpl> transitions = new LinkedHashMap<String, TransitionImpl>();
	// 输入参数
	private List<VariableImpl<FlowImpl>> input = new ArrayList<VariableImpl<FlowImpl>>();
	// 输出参数
	private List<VariableImpl<FlowImpl>> output = new ArrayList<VariableImpl<FlowImpl>>();
	// 流程根结点
	private NodeImpl root;
	// 流程变量
	private List<VariableImpl<?>> variable_addresses = new ArrayList<VariableImpl<?>>();
	// 结点组
	private Map<String, GroupImpl> groups = new HashMap<String, GroupImpl>();
	// 流程监听器
	private Map<Listener<?>, Integer> listener2index = new HashMap<Listener<?>, Integer>();
	/**
	 * Only listeners registered with a non-null scope land here; solidify compiles each one
	 * against that scope.
	 */
	private Map<Listener<?>, VariableScope> listeners2host = new HashMap<Listener<?>, VariableScope>();
	// 是否只读
	private boolean readOnly = false;
	// 步骤执行同步器
	private Synchronizer synchronizer;
	// 是否是子流程
	private boolean subFlow = false;
	// 执行模式
	private Mode mode;
	// 动态处理特性
	private List<Feature> lazyFeatures = new ArrayList<Feature>();
	/**
	 * Parallel to lazyFeatures: entry i is the node handed to feature i. lazyBind nulls both
	 * lists, so addLazyFeature fails after solidify.
	 */
	private List<NodeImpl> lazyNode = new ArrayList<NodeImpl>();
	// 当前流程CRC32编码 （十六进制字符串表示形式）
	private String crc;

	public FlowImpl(Synchronizer synchronizer, Mode mode, String id, String title, boolean subFlow) {
		super(id, title, Priority.STACK);
		this.mode = mode;
		this.synchronizer = synchronizer;
		this.subFlow = subFlow;
		// Runs after the field initializers, so the maps already exist; the root gets a null
		// parent, which prepare4Synchronizer uses to skip it.
		root = new NodeImpl(this, null, "$", "$");
	}
	
	@Override
	public NodeImpl getRoot() {
        return root;
    }
	
	@Override
	public Graph getGraph() {
		return root.getGraph();
	}
	
	/**
	 * 模型是否只读。
	 */
	public boolean isReadOnly() {
		return readOnly;
	}
	/**
	 * 是否是子流程
	 */
	@Override
	public boolean isSubFlow() {
		return subFlow;
	}
	
	/**
	 * 获取指定ID的流程单元。
	 */
	@Override
	public ProcessElement getElement(String id) {
		//不进行合法性检查。
		return elements.get(id);
	}
	
	public int variableCount() {
		return variable_addresses.size();
	}
	
	/**
	 * 获取指定ID的任务节点。
	 */
	@Override
	public NodeImpl getNode(String id) {
		//不进行合法性检查。
		return nodes.get(id);
	}
	
	/**
	 * The address is the registration position in variable_addresses; an out-of-range address
	 * throws IndexOutOfBoundsException.
	 */
	public VariableImpl<?> getVariable(int address) {
		return variable_addresses.get(address);
	}
	
	/**
	 * 获取所有的任务节点集合，按声明顺序排列。
	 */
	@Override
	public Map<String, ? extends Node> getNodes() {
		// Returns the live map: mutable while building, an unmodifiable view once solidify has
		// run.
		return nodes;
	}

	/**
	 * 获取指定ID的任务节点组。
	 */
	@Override
	public GroupImpl getScope(String id) {
		return groups.get(id);
	}
	
	/**
	 * 获取所有的任务节点组。
	 */
	@Override
	public Map<String, ? extends Group> getScopes() {
		return groups;
	}
	
	/**
	 * 获取流程输出变量
	 */
	@Override
	public List<VariableImpl<FlowImpl>> getOutputVariables() {
		return output;
	}
	
	@Override
	public Mode getMode() {
		return mode;
	}
	
	/**
	 * 获取流程输入变量
	 */
	@Override
	public List<VariableImpl<FlowImpl>> getInputVariables() {
		return input;
	}

	void register(ProcessElement element) {
		String key = element.getId();
		ProcessElement original = elements.get(key);
		// Only the first element seen for an id is stored. Registering the same instance again is
		// ignored, and a different instance with a taken id throws. Other element types are kept
		// only in elements.
		if (original == null) {
			elements.put(key, element);
			if(element instanceof NodeImpl) {
			    nodes.put(key, (NodeImpl) element);
			} else if(element instanceof GroupImpl) {
				groups.put(key, (GroupImpl)element);
			} else if(element instanceof VariableImpl) {
				// The address is the list position, e.g. the third variable registered gets
				// address 2.
				variable_addresses.add((VariableImpl)element);
			} else if(element instanceof TransitionImpl) {
				transitions.put(key, (TransitionImpl)element);
			}
		}
		else if (original == element)
			return;
		else if (elements.containsKey(key))
			throw new RuntimeException("标识为{" + key + "}的元素已存在！");
	}
	
	public void registerListener(Listener<?> l) {
		registerListener(l,null);		
	}
	
	void registerListener(Listener<?> l, VariableScope scope) {
		if(!listener2index.containsKey(l)) {
			// The index is the count of listeners already present, so the first gets 0 and the
			// second 1; a repeated listener keeps its first index and first scope.
			listener2index.put(l, listener2index.size());
			if(scope != null )
				listeners2host.put(l, scope);
		}
	}

	
	
	public int getListenerIndex(Listener<?> l) {
		// An unregistered listener yields null here, and unboxing it throws NullPointerException.
		return listener2index.get(l);
	}

	public void addInput(String name) {
		VariableImpl<FlowImpl> variable = getVariable(name); 
		if(variable == null)
			throw new RuntimeException("流程变量不存在！"); 
		// A variable may appear once in input, but it can still be both an input and an output.
		if(input.contains(variable))
			throw new RuntimeException("流程变量("+ name +")已加入为输入变量！");
		input.add(variable);
	}

	public void addOutput(String name) {
		VariableImpl<FlowImpl> variable = getVariable(name); 
		if(variable == null)
			throw new RuntimeException("流程变量不存在！"); 
		if(output.contains(variable))
			throw new RuntimeException("流程变量("+ name +")已加入为输出变量！");
		output.add(variable);
	}
	
	public void addLazyFeature(Feature feature, NodeImpl node) {
		// Postponed until solidify, where lazyBind calls postHandle in insertion order.
		lazyFeatures.add(feature);
		lazyNode.add(node);
	}
	
	/**
	 * 构造完成后，调用此方法使其不可变。
	 */
	public void solidify() {
		// The steps run once, in this order; a second call cannot complete because lazyBind's
		// lists are null after the first.
		super.solidifyVariables();		
		input =   Collections.unmodifiableList(input);
		output =   Collections.unmodifiableList(output);
		root.solidify();
		prepare4Synchronizer();
		lazyBind();		
		for(GroupImpl scope : groups.values()) {
			scope.solidify();                     
		}
		for(TransitionImpl tran : transitions.values()) {
			tran.solidify();
		}
		// Runs after groups and transitions are solidified, and only for listeners that were
		// registered with a scope.
		for (Map.Entry<Listener<?>, VariableScope> entry: listeners2host.entrySet()) {
			entry.getKey().compile(entry.getValue());				
		}
		super.solidifyListeners();
		groups = Collections.unmodifiableMap(groups);
		nodes = Collections.unmodifiableMap(nodes);
		insertInstructions();			
		ModeImpl.getModeImpl(this).validate(this);
		// Set only when validation returns normally, so a failing check leaves readOnly false.
		readOnly = true;
		generateCRC();
	}
	
	private void lazyBind() {
		for(int i=0;i<lazyFeatures.size();i++)
			lazyFeatures.get(i).postHandle(lazyNode.get(i));
		lazyFeatures = null;
		lazyNode = null;
	}
	
	private void prepare4Synchronizer() {
		if(synchronizer == null) return;
		//为所有任务节点声明NIS动作，以支持流程步骤同步。
		for(NodeImpl node : nodes.values()) {
 			if(node.getParent() == null)
 				continue;//忽略root。
 			// Each non-root node gets the lifecycle instructions in this order; the error-delivery
 			// termination goes only to nodes that already contain ERROR_DELIVER.
 			node.insert(NIS.INSTANCE_CREATE);
 			node.insert(NIS.INSTANCE_COMPLETE);
 			if(node.contains(NIS.ERROR_DELIVER)) {
 				node.insert(NIS.TERMINATE_ON_ERROR_DELIVERED);
 			}
 			node.insert(NIS.INSTANCE_FAILED);
 			node.insert(NIS.INSTANCE_RETRY);
 			node.insert(NIS.INSTANCE_SUSPEND);
 			node.insert(NIS.INSTANCE_RESUME);
 			node.insert(NIS.INSTANCE_TERMINATE);
 		}
	}

	@Override
	public Transition getTransition(String id) {
		return transitions.get(id);
	}
	
	private void insertInstructions() {
		if(subFlow) {
			for(NodeImpl c :nodes.values()) {
				// In a sub-flow, a start node that is not composite and whose parent is also a
				// start node gets the partial-completion instruction.
				if(c.isStart() && !c.isComposite() && c.getParent().isStart()) {
					c.insert(NIS.SUB_FLOW_PARTIAL_COMPLETED);
				}
			}
		}
		// END_FLOW goes into the root before the flow-listener invocations, which follow in
		// listener order.
		root.insert(NIS.END_FLOW);
		for(ListenerWrapper<FlowImpl> l : this.getListeners()) {
			root.insert(new InvokeFlowListener(l)); 
		}
	}

	@Override
	Map<String, VariableImpl<? extends VariableScope>> getOtherAvailableVariables() {
		// The flow is the outermost scope, so it offers only its own variables; the raw cast
		// widens the map's value type.
		return (Map)getVariables();
	}
	
	public void addListener(Event<Flow> e,
			Listener<Execution<Flow>> listener) {
		// Registering with this flow as scope makes solidify compile the listener against the
		// flow.
		registerListener(listener,this);
		Listener<ExecutionImpl<FlowImpl>> l = (Listener) listener;
 		addListener(new FlowListenerWrapper(e, l, this));
	}

	@Override
	public FlowContext newInstance() {
		if(this.isSubFlow())
			throw new RuntimeException("子流程不支持创建流程实例。"); 
		return new FlowContextImpl(this);
	}

	@Override
	public Synchronizer getSynchronizer() {
		return synchronizer;
	}

	@Override
	public String dumpMicroPrograms() {
		StringBuilder sb = new StringBuilder();
		sb.append("variables："); 
		for(VariableImpl<?> v : variable_addresses) {
			v.dumpMicroProgram(sb);
		}
		sb.append("\r\n\r\n").append("nodes："); //$NON-NLS-1$ 
		root.dumpMicroProgram(sb,0);
		return sb.toString();
		
	}

	@Override
	public String dumpDiagram() {
		StringBuilder sb = new StringBuilder();
		root.dumpDiagram(sb);
		return sb.toString();
	}

	private void generateCRC() {
		// Covers each variable's own CRC data and its name, then every node in declaration order.
		// CRC32.update(int) takes only the low 8 bits of each char, so a name "ab" adds bytes 0x61
		// and 0x62.
		CRC32 crc = new CRC32();
		for(VariableImpl<?> v : variable_addresses) {
			v.updateCRC(crc);
			String s = v.getName();
			for(int j=0;j<s.length();j++) {
				crc.update(s.charAt(j));
			}
		}
		for(NodeImpl n : nodes.values()) {
			n.updateCRC(crc);
		}		
		// Hex without leading zeros: a checksum of 0x0000ABCD becomes "abcd".
		this.crc = Long.toHexString(crc.getValue());
	}

	@Override
	public String getCrc() {
		// Null until solidify has run.
		return crc;
	}
	
	@Override
	public FlowContext fromXml(Document document) {
		return FlowContextImpl.fromXml(this, document);
	}
	
	@Override
	public boolean isBefore(String nodeA, String nodeB) {
		NodeImpl a = getNode(nodeA);
		NodeImpl b = getNode(nodeB);
		// Both ids must name nodes with the same parent; an unknown id yields null and a
		// NullPointerException here.
		if(a.getParent() != b.getParent())
			throw new IllegalArgumentException("节点(" + a +")与(" + b + ")不属于同一节点块!");
		Graph g = a.getParent().getGraph();
		// Reachability is checked from nodeA to nodeB in the shared parent's graph.
		return g.reach(nodeA, nodeB);
	}

}
