/*
 * Routes to every normal exit that applies, using tables built once in the constructor. Exits with
 * a LiteralCondition are indexed by each value in their domain, and invoke looks up the ids each
 * Identifier yields for the execution. Other conditioned exits are tested one by one, and
 * unconditioned exits are used only when nothing else matched. Matches are collected in a set, so
 * an exit found by several ids is transited once.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.plugin.Identifier;
import com.dornemex.cbos.process.vm.plugin.LiteralCondition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public final class FastRouteM extends AbstractInstruction {
	private NodeImpl node;
	/**
	 * Maps each domain value to all literal exits listing it; one exit may sit under many values
	 * and one value may list several exits.
	 */
	private Map<Object,List<TransitionImpl>> routeTab;
	private HashSet<Identifier> identifiers;
	/**
	 * Unconditioned exits; all of them are taken together as the fallback.
	 */
	private List<TransitionImpl> defaultTrans;
	private List<TransitionImpl> normalTrans;
	public FastRouteM(NodeImpl node, int index) {
		super(index);
		this.node = node;
		// With a null node no tables are built and these fields stay null.
		if(node!=null) generateRouteTable();
	}

	/**
	 * 生成路由表
	 */
	private void generateRouteTable() {
		routeTab = new HashMap<Object,List<TransitionImpl>>();
		defaultTrans = new ArrayList<TransitionImpl>();
		normalTrans = new ArrayList<TransitionImpl>();
		identifiers = new HashSet<Identifier>();
		for(TransitionImpl exit:node.getNormalExits()){
			Condition c = exit.getCondition();
			if(c==null){//当条件为空时作为缺省转移
				defaultTrans.add(exit);
			}else if(c instanceof LiteralCondition){//可以使用标识枚举剧情的条件
				LiteralCondition lc = (LiteralCondition)c;
				Identifier identifier = lc.getIdentifier();
				identifiers.add(identifier);
				Object[] domain = lc.getDomain();//获得条件对应的所有表项，即标识枚举剧情的可能值
				for(Object id:domain){
					List<TransitionImpl> list = routeTab.get(id);
					if(list==null){
						list = new ArrayList<TransitionImpl>();
						routeTab.put(id, list);
					}
					list.add(exit);
				}
			}else{//其它条件暂时采用最原始的方式遍历
				normalTrans.add(exit);
			}
		}
	}

	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		Collection<TransitionImpl> selected = new HashSet<TransitionImpl>();
		//步骤1：查表
		for(Identifier identifier:identifiers){
			// For example, with A over domain {x,y} and B over {y}, ids [y] select both A and B
			// and ids [x] select only A; ids absent from the table are ignored.
			for(Object id:identifier.getIds(e)){
				List<TransitionImpl> list = routeTab.get(id);
				if(list!=null) selected.addAll(list);
			}
		}
		//步骤2：查其余条件
		if(normalTrans.size()>0){
			for(TransitionImpl t:normalTrans){
				// Every condition here is tested; a match does not stop the loop.
				if(t.getCondition().test(e)) selected.add(t);
			}
		}
		
		//步骤3：缺省转移
		if(selected.size()==0){
			if(defaultTrans.size()==0)
				throw new RuntimeException("{" + e + "}没有满足条件的转移！");
			else
				selected = defaultTrans;
		}
		
		//转移
		Utils.transit(e, selected);

		return 1;
	}
	
	@Override
	public String toString() {
		return "fast-route-m";
	}

}
