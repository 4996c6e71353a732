/*
 * Terminates the competing branches of an exclusive group. When invoked, it climbs from the
 * execution to the ancestor whose node is in the group. It then terminates that ancestor's
 * siblings that share its data area and whose nodes are also in the group. The static insert walks
 * a node tree and places such instructions at several labels on every node. When an instruction
 * already sits at a label, the group is merged into it, so one instance can carry several groups.
 * Invocation does nothing but return 1 when the execution's "$append$" property equals "true".
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;

public final class NodesGroupExclusive extends AbstractInstruction {
		
	/**
	 * One entry per group merged at this label, processed in merge order.
	 */
	private ArrayList<LinkedHashSet<NodeImpl>> groups;
	
	public NodesGroupExclusive(LinkedHashSet<NodeImpl> group, int index) {
		super(index);
		if(group == null) return;
		groups = new ArrayList<LinkedHashSet<NodeImpl>>(1);
		groups.add(group);
	}
	
	/**
	 * Appends without checking for duplicates, so a group merged twice is processed twice.
	 */
	public void merge(LinkedHashSet<NodeImpl> group){
		groups.add(group);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		
		if("true".equals(e.getProperty("$append$"))) return 1;
				
		for(HashSet<NodeImpl> group : groups) {
			excludeOthers(e , group);
		}
		return 1;
	}

	private void excludeOthers(ExecutionImpl<NodeImpl> e ,HashSet<NodeImpl> group){
		
		ExecutionImpl<?> ref = e;
		
		// Walks up to the nearest ancestor (or e itself) whose node belongs to the group; its
		// siblings are the competing branches.
		while(!group.contains(ref.getDefine())){
			ref = ref.getParent();
		}
		
		final DataAreaImpl da = ref.getDataArea();
		
		// Snapshot into an array so terminating siblings does not disturb iteration over the
		// parent's live child list.
		final ExecutionImpl<?>[] siblings = ref.getParent().getChildren().toArray(new ExecutionImpl[0]);
		
		for(ExecutionImpl<?> sibling : siblings) {
			// Only siblings sharing the same data area instance as ref compete; ref itself is
			// kept.
			if(sibling != ref && sibling.getDataArea() == da && group.contains(sibling.getDefine())) {
				sibling.terminate();
			}
		}
	}

	public String toString(){
		return "group-exclusive"+groups;
	}

	/**
	 * 在 node 为根节点的节点树上，置入互斥控制指令
	 * @param node 根节点
	 * @param group 控制组
	 */
	public static void insert(NodeImpl node , LinkedHashSet<NodeImpl> group) {
		
		// Two-phase and task nodes get an extra label of their own in addition to the
		// before-transferring label all nodes receive.
		if(node.isTwoPhase()) {
			//===补偿互斥，要确保执行完两个阶段,以及之后的结果
			handleInstruction(node , group, NIS.NODES_EXCLUSIVE_CONTROL_FOR_TWO_PHASE);
			
			//===普通互斥，还要确保之后的结果
			handleInstruction(node , group, NIS.NODES_EXCLUSIVE_CONTROL_BEFORE_TRANSFERRING);
			
		} else if(node.isTask()) {
			
			//===补偿互斥，要确保执行完两个阶段,以及之后的结果
			handleInstruction(node , group, NIS.NODES_EXCLUSIVE_CONTROL_FOR_TASK);
			
			//===普通互斥，还要确保之后的结果
			handleInstruction(node , group, NIS.NODES_EXCLUSIVE_CONTROL_BEFORE_TRANSFERRING);
			
		} else {
			//===普通互斥，还要确保之后的结果
			handleInstruction(node , group, NIS.NODES_EXCLUSIVE_CONTROL_BEFORE_TRANSFERRING);
		}
		
		
		// Every node in the tree also gets the on-error-delivered label.
		handleInstruction(node , group , NIS.NODES_EXCLUSIVE_CONTROL_ON_ERROR_DELIVERED);
		
		if(node.getChildrenCount() > 0) {
			for(NodeImpl child : node.getChildren()) {
				insert(child , group);
			}
		}

	}

	private static void  handleInstruction(NodeImpl node , 
							LinkedHashSet<NodeImpl> group , 
							Instruction<NodeImpl> i) {
		
		// The instruction's label picks the slot; any existing instruction there is reused rather
		// than duplicated.
		int index = i.getLabel();
		
		int addr = node.seekInstruction(index);

		Instruction<NodeImpl> original = addr < 0 ? null : node.getInstruction(addr);

		// A matching label is assumed to hold a NodesGroupExclusive, which the cast requires.
		if(original != null && original.getLabel() == index){
			((NodesGroupExclusive)original).merge(group);
		}
		else{
			node.insert(new NodesGroupExclusive(group,index));
		}
	}

}
