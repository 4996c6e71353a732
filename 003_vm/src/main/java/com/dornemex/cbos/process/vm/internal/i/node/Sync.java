/*
 * Holds an execution while a sibling belongs to a prior node. invoke returns 0 if a sibling
 * sharing e's data area runs a node whose id is in priors, otherwise 1. The one-argument
 * constructor uses an empty set, so that form always returns 1.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class Sync extends AbstractInstruction {
	
	private Set<String> priors;
	
	public Sync(int index) {
		this(index, Collections.<String>emptySet());
	}

	public Sync(int index , Set<String> priors) {
		super(index);
		this.priors = priors;
	}

	public int invoke(ExecutionImpl<NodeImpl> e) {
		
		final List<ExecutionImpl<?>> siblings = e.getParent().getChildren();
		
		// A lone child has no siblings, so the scan is skipped.
		if(siblings.size() == 1) return 1;
		
		final DataAreaImpl da = e.getDataArea();
		
		for(ExecutionImpl<?> sibling : siblings){
			// Siblings in a different data area never block, even when their node id is listed.
			if(sibling == e || sibling.getDataArea() != da) continue;
			if(priors.contains(sibling.getDefine().getId())) return 0;
		}
		
		return 1;
	}

	public String toString(){
		return "sync";
	}
}
