/*
 * Waits at a join until every normal entry transition of the node has been taken, using the
 * transition ids recorded by Dispatch2NotClosed. It returns 0 while any entry is missing. Once all
 * have arrived it returns 1, and unless omitReenter is set it pushes a new execution carrying any
 * surplus arrivals.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 检测分支是否全部结束。<br/>
 * 每次调用此指令时，都认为流程部分分支执行结束，如果是全部的分支在此同步，说明退出了Join,流程继续向下转移<br/>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class Join extends AbstractInstruction {

	/**
	 * When true, surplus arrivals are not carried over to a new execution.
	 */
	private boolean omitReenter;
	
	public Join(int index) {
		this(index,false);
	}
	
	public Join(int index,boolean omitReenter) {
		super(index);
		this.omitReenter = omitReenter;
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) {
		List<String> executed = Dispatch2NotClosed.getExecutedPriorTransitions(e);
		Set<String> set = new HashSet<String>();
		set.addAll(executed);
		// 遍历每个转移，看分支是否全部到达
		for (TransitionImpl t : e.getDefine().getNormalEntries()) {
			if (!set.contains(t.getId()))// 有未到达的分支 返回。
				return 0;
		}
		reenterCheck(e,executed,set);
		return 1;
	}

	private void reenterCheck(ExecutionImpl<NodeImpl> e, List<String> executed, Set<String> set) {
		if(!omitReenter){
			// 到达下一个节点,记录重复进入时的信息
			for(String s:set) {
				executed.remove(s);
			}
			if(executed.size()>0){
				ExecutionImpl<NodeImpl> x = new ExecutionImpl<NodeImpl>(e.getParent(), e.getDefine(), e.getDataArea(),null, null);
				Dispatch2NotClosed.setExecutedPriorTransitions(x, executed);
				e.getContext().push(x);
			}			
		}
	}

	@Override
	public String toString() {
		return omitReenter?"join-omit-reenter":"join";
	}

}
