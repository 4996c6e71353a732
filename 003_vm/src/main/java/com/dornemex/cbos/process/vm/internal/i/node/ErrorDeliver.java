/*
 * Looks for an error exit after a child failure and, if one applies, transits along it and clears
 * the recovery state held by the execution. invoke returns 1 when no error exit is found and
 * Instruction.ERROR_DELIVERED after a transit, so the caller can tell the two outcomes apart.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.plugin.Condition;

/**
 * 子节点执行过程中发生异常后，投递异常。<br>
 * 若存在满足条件的错误出口转移，则转移过去并清除错误状态。
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class ErrorDeliver extends AbstractInstruction {
	
	public ErrorDeliver(int index) {
		super(index);
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		TransitionImpl selected = findErrorExit(e);// 查找错误退出点
		// On this path clearRecovery is not called, so the recovery state stays as it was for
		// later instructions.
		if(selected==null) return 1;// 没有错误退出点，就结束。
		errorResume(e,selected);// 跳转到错误退出点
		return Instruction.ERROR_DELIVERED;// 已转移到错误出口
	}

	private void errorResume(ExecutionImpl<NodeImpl> e, TransitionImpl selected) {
		Utils.transit(e, selected);// 转移到错误出口
		e.clearRecovery();// 清除错误状态
	}

	/**
	 * Only ERROR-type outgoing transitions count. An unconditioned one is remembered but replaced
	 * by any later unconditioned one, while the first whose condition passes is returned at once:
	 * [A none, B false, C none] gives C, and [A none, B true] gives B. Returns null when no error
	 * exit matches.
	 */
	private TransitionImpl findErrorExit(ExecutionImpl<NodeImpl> e) throws Exception{
		TransitionImpl selected = null;
		for (TransitionImpl t : e.getDefine().getOutGoing()) {
			if(t.getType()!= Transition.Type.ERROR) continue;// 只查找错误退出节点。
			Condition c = t.getCondition();
			if (c == null) {
				selected = t;
			} else {
				if (c.test(e)) {
					selected = t;
					break;
				}
			}
		}
		return selected;
	}
	
	@Override
	public String toString() {
		return "error-deliver";
	}

}
