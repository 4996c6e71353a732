/*
 * Links two sibling nodes and registers itself with both ends on construction. solidify compiles
 * the condition against the source node. It also turns the name-to-name assigns map into parallel
 * from and to variable arrays, then drops the map. At run time assign copies each value within one
 * data area, and before solidify it does nothing.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.Map;

public class TransitionImpl extends AbstractElement implements Transition {
	private Type type;
	private NodeImpl source, target;
	private Condition condition;
	private Map<String, String> assigns;
	private VariableImpl<?>[] from;
	private VariableImpl<?>[] to;
	private boolean backward;

	/**
	 * A compensation node may not have exits, and both ends must share a parent. The source
	 * registers first, and its addOutGoing may mark the target as a compensation node.
	 */
	public TransitionImpl(String id, String title, Type type, NodeImpl source,
			NodeImpl target, Condition condition,
			Map<String, String> assigns) {
		super(source.getFlow(), id, title);
		if (source.isCompensation())
			throw new RuntimeException("不能为补偿节点建立出口转移！");
		if (source.getParent() != target.getParent())
			throw new RuntimeException("源节点与目标节点不属于同一个块。");
		this.type = type;
		this.source = source;
		this.target = target;
		this.condition = condition;
		source.addOutGoing(this);
		target.addInComing(this);
		this.assigns = assigns;
	}
	
	public Type getType() {
		return type;
	}
	
	public NodeImpl getSource() {
		return source;
	}
	
	public NodeImpl getTarget() {
		return target;
	}
	
	public boolean isBackward() {
		return backward;
	}
	
	public void setBackward() {
		this.backward = true;
	}
	
	public Condition getCondition() {
		return condition;
	}
	
	/**
	 * Keys name source variables and values name target variables. Each map entry fills the same
	 * index in both arrays, so from[i] always feeds to[i].
	 */
	void solidify() {
		if (condition != null)
			condition.compile(source);
		if (assigns == null || assigns.size() == 0)
			return;
		int i = 0;
		this.from = new VariableImpl[assigns.size()];
		this.to = new VariableImpl[assigns.size()];
		for (Map.Entry<String, String> assign : assigns.entrySet()) {
			VariableImpl<?> to = target.retrieveVariable(assign.getValue());
			VariableImpl<?> from = source.retrieveVariable(assign.getKey());

			this.from[i] = from;
			this.to[i] = to;
			i++;
		}
		this.assigns = null;
	}

	public void assign(DataAreaImpl dataArea) {
		if (from == null)
			return;
		
		int j = from.length;
		for (int i = 0; i < j; i++) {
			Object v = dataArea.getAt(from[i]);
			dataArea.setAt(to[i], v);
		}
	}
}
