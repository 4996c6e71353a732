/*
 * Chooses exactly one normal exit and transits along it. With several exits it sorts them by rank,
 * tests them in that order and takes the first whose condition passes. If none passes it falls
 * back to the last unconditioned exit, and if there is none it throws.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 排他分支。<br>
 * 只有一个出口转移时直接选取该转移；<br>
 * 否则按如下顺序依次检测出口转移的条件：错误转移、默认错误转移、自定义条件、恒真条件，最后为无条件转移；<br>
 * 取第一个满足条件的转移，若都不满足则取无条件转移。<br>
 * 
 * <p style="font-family:Microsoft YaHei;font-size: 16px;font-weight:600;color:#ccc;">
 * <hr style="border:0;border-top:1px solid #ccc;" />
 * 简单指令。
 */
public final class ExclusiveChoice extends AbstractInstruction {

	public ExclusiveChoice(int index) {
		super(index);
	}

	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		TransitionImpl selected = null;
		// With no exits at all this branch also runs, finds nothing and throws below; a single
		// exit is taken without testing its condition.
		if(e.getDefine().getNormalExits().size()!=1){
			ArrayList<TransitionImpl> trans = new ArrayList<TransitionImpl>();
			trans.addAll(e.getDefine().getNormalExits());
			// Collections.sort is stable, so exits of equal rank keep their declared order.
			Collections.sort(trans,getComparator());
			
			for (TransitionImpl t : trans) {
				Condition c = t.getCondition();
				if (c == null) {
					// Unconditioned exits sort last, so when nothing passes the last of them in
					// declared order is the one kept.
					selected = t;// 当为空时排序后取最后一个空
				} else {
					if (c.test(e)) {
						selected = t;
						break;
					}
				}
			}
		}else{
			selected = e.getDefine().getNormalExits().get(0);// 唯一出口直接选取，不检测条件
		}
		if (selected == null) {
			throw new RuntimeException("{" + e + "}没有满足条件的转移！");
		}

		Utils.transit(e, selected);

		return 1;
	}

	private Comparator<TransitionImpl> getComparator() {
		return new Comparator<TransitionImpl>() {
			
			// Ranks are: no condition 5, Condition.TRUE 4, other custom conditions 3, class name
			// containing DefaultErrorTransitCondition 2, and class name containing
			// ErrorTransitCondition 1. The default-error check must come first because that name
			// also contains ErrorTransitCondition. A Condition.TRUE exit is therefore always
			// tested before any unconditioned one.
			private int getSort(TransitionImpl t){
				if(t.getCondition() == null){// 空条件
					return 5;
				}else if(t.getCondition() == Condition.TRUE){
					return 4;// 恒真条件
				}
				if(t.getCondition().getClass().getName().contains("DefaultErrorTransitCondition")){// 默认错误转移
					return 2;
				}
				if(t.getCondition().getClass().getName().contains("ErrorTransitCondition")){// 分配错误转移
					return 1;
				}
				return 3;// 自定义条件形式
			}

			@Override
			public int compare(TransitionImpl o1, TransitionImpl o2) {
				// Ranks lie in 1..5, so the difference cannot overflow.
				return getSort(o1)-getSort(o2);
			}
		};
	}

	@Override
	public String toString() {
		return "exclusive-choice";
	}

}
