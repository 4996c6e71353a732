/*
 * Transits along every normal exit whose condition passes. Unconditioned exits act as defaults and
 * are all taken, but only when no conditioned exit passed. Every condition is tested, even after a
 * match, and with neither a match nor a default it throws.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 多选分支。<br>
 * 本指令的查找分为如下两个步骤逻辑：<br>
 * 
 * 步骤1：找到有条件的转移，并执行所有满足条件的转移；<br>
 * 步骤2：没有一个转移满足条件，则选取缺省转移。<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class MultiChoice extends AbstractInstruction {

	public MultiChoice(int index) {
		super(index);
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		Collection<TransitionImpl> selected = new ArrayList<TransitionImpl>();
		Collection<TransitionImpl> defaulted = new ArrayList<TransitionImpl>();
		for (TransitionImpl t : e.getDefine().getNormalExits()) {
			Condition c = t.getCondition();
			if(c==null){
				defaulted.add(t);
			}else if(c.test(e)){
				selected.add(t);
			}
		}
		// For example, exits A (passes), B (fails) and C (no condition) give only A; if A failed
		// too, C would be taken.
		if (selected.size() == 0) {
			if(defaulted.size()==0){
				throw new RuntimeException("{" + e + "}没有满足条件的转移！");
			}else{
				selected = defaulted;
			}
		}
		Utils.transit(e, selected);
		
		return 1;
	}

	@Override
	public String toString() {
		return "multi-choice";
	}

}
