/*
 * Splits the execution along every normal exit of the node at once, handing the whole list to
 * Utils.transit without testing any exit condition. It then returns 1 so the execution goes on.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.List;

/**
 * 用于Fork节点，沿所有普通出口转移分出分支。<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class Fork extends AbstractInstruction {

	public Fork(int index) {
		super(index);
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) {
		List<TransitionImpl> transitions = e.getDefine().getNormalExits();
		Utils.transit(e, transitions);
		return 1;
	}
	
	@Override
	public String toString() {
		return "fork";
	}
}
