/*
 * Single-choice form of the table router. It maps each literal domain value to exactly one exit
 * and takes the first table hit, then the first other condition that passes in exit order, then
 * the single unconditioned exit. Building the table throws if a node has more than one
 * unconditioned exit or a domain value is claimed by two exits.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.plugin.LiteralCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class FastRouteX extends AbstractInstruction {
	private NodeImpl node;
	private Map<Object,TransitionImpl> routeTab;
	private HashSet<Identifier> identifiers;
	/**
	 * The only unconditioned exit, or null when there is none, in which case a miss throws.
	 */
	private TransitionImpl defaultTrans;
	private List<TransitionImpl> normalTrans;
	public FastRouteX(NodeImpl node, int index) {
		super(index);
		this.node = node;
		// With a null node no tables are built.
		if(node!=null) generateRouteTable();
	}

	/**
	 * 生成路由表
	 */
	private void generateRouteTable() {
		routeTab = new HashMap<Object,TransitionImpl>();
		normalTrans = new ArrayList<TransitionImpl>();
		identifiers = new HashSet<Identifier>();
		for(TransitionImpl exit:node.getNormalExits()){
			Condition c = exit.getCondition();
			if(c==null){//在单选路由的情况下，最多只能存在一个缺省路由
				if(defaultTrans!=null)
					throw new RuntimeException(node+"有多个默认出口转移，不允许单选路由!");
				defaultTrans = exit;
			}else if(c instanceof LiteralCondition){//可以使用标识枚举剧情的条件
				LiteralCondition lc = (LiteralCondition)c;
				Identifier identifier = lc.getIdentifier();
				identifiers.add(identifier);
				Object[] domain = lc.getDomain();//获得条件对应的所有表项，即标识枚举剧情的可能值
				for(Object id:domain){
					// For example, A over {x,y} and B over {y} both claim y, so construction
					// throws instead of routing.
					if(routeTab.containsKey(id))
						throw new RuntimeException(id+"关联多个出口转移，不允许单选路由!");
					routeTab.put(id, exit);
				}
			}else{//其它条件暂时采用最原始的方式遍历
				normalTrans.add(exit);
			}
		}
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		TransitionImpl selected = null;
		//步骤1：查表
		outer:for(Identifier identifier:identifiers){
			for(Object id:identifier.getIds(e)){
				selected= routeTab.get(id);
				if(selected!=null) break outer;
			}
		}
		//步骤2：查其余条件
		if(selected==null&&normalTrans.size()>0){
			for(TransitionImpl t:normalTrans){
				if(t.getCondition().test(e)){
					selected =t;
					break;
				}
			}
		}
		
		//步骤3：缺省转移
		if(selected==null){
			if(defaultTrans==null)
				throw new RuntimeException("{" + e + "}没有满足条件的转移！");
			selected = defaultTrans;
		}
		
		//转移
		Utils.transit(e, selected);

		return 1;
	}
	
	@Override
	public String toString() {
		return "fast-route-x";
	}

}
