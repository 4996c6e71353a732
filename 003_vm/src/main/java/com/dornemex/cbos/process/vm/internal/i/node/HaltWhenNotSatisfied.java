/*
 * Stalls an execution until all of a node's conditions for one stage hold. invoke returns 0, the
 * stall value used in this package, at the first failing condition, and returns 1 when all pass.
 * insert keeps one such instruction per stage label and adds further conditions to it.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;

/**
 * 当条件不满足时，指令停滞。<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 * 
 */


public final class HaltWhenNotSatisfied extends AbstractInstruction {

	/**
	 * Conditions that must all pass; insert can add more after construction.
	 */
	private ArrayList<Condition> conditions;
	
	public HaltWhenNotSatisfied(Condition condition, int index) {
		super(index);
		this.conditions = new ArrayList<Condition>(1);
		this.conditions.add(condition);
	}
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		// Conditions after the first failing one are not tested on this call.
		for(Condition c:conditions){
			if(!c.test(e))
				return 0;
		}
		return 1;
	}
	
	@Override
	public String toString() {
		return "halt-when-not-satisfied[" + conditions.size() + "]";
	}
	
	
	/**
	 * 插入判断指令---当“不满足”条件时停滞；同一阶段已有该指令时，追加条件。
	 */
	public static void insert(NodeImpl node, Condition condition, Node.Stage stage){
		final int label;
		switch(stage){
		case BEFORE_CHILDREN_STARTED:
			label = NIS.HALT_BEFORE_CHILDREN_STARTED_WHEN.getLabel();
			break;
		case BEFORE_CLOSED:
			label = NIS.HALT_BEFORE_COMPLETED_WHEN.getLabel();
			break;
		case BEFORE_READY:
			label = NIS.HALT_BEFORE_READY_WHEN.getLabel();
			break;
		case BEFORE_TRANSFERRING:
			label = NIS.HALT_BEFORE_TRANSFERRING_WHEN.getLabel();
			break;
		default:
			// Stages other than these four are rejected.
			throw new UnsupportedOperationException();
		}
		// seekInstruction gives the address for this label. If the instruction there already
		// carries the label, it is cast to HaltWhenNotSatisfied and gets the condition, so two
		// calls for one stage yield one instruction with two conditions. Otherwise a new one is
		// inserted with the label as its index.
		int addr = node.seekInstruction(label);
		Instruction<NodeImpl> original = node.getInstruction(addr);
		if(original.getLabel()==label){
			((HaltWhenNotSatisfied)original).conditions.add(condition);
		}else{
			node.insert(new HaltWhenNotSatisfied(condition, label));
		}
	}
}
