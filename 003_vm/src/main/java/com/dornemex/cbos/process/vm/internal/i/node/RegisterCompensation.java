/*
 * Records the ids of e's outgoing compensation transitions on the parent execution, keeping those
 * whose condition is absent or holds for e. The ids go in the parent's "$COMP_CANDIDATES"
 * property, which StartupCompensation reads and clears.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.plugin.Condition;

import java.util.HashSet;
import java.util.Set;

public final class RegisterCompensation extends AbstractInstruction {

	public RegisterCompensation(int index) {
		super(index);
	}

	public int invoke(ExecutionImpl<NodeImpl> e) throws Exception {
		
		ExecutionImpl<?> p = e.getParent();
		
		final Set<String> set = getCandidates(p);
		
		for(TransitionImpl t : e.getDefine().getOutGoing()) {
			if(t.getType() == Transition.Type.COMPENSATION){
				
				final Condition c = t.getCondition();
				
				// A null condition counts as satisfied; a condition exception propagates out of
				// invoke.
				if(c != null && !c.test(e)) continue;
				
				set.add(t.getId());
			}
		}
		
		return 1;
	}

	/**
	 * Creates the set on first use so registrations from several children accumulate in one shared
	 * set; a repeated id is stored once.
	 */
	static Set<String> getCandidates(final ExecutionImpl<?> p){
		final String property = "$COMP_CANDIDATES";
		Set<String> candidates = (Set<String>)p.getProperty(property);
		if(candidates == null) {
			candidates = new HashSet<String>(2);
			p.setProperty(property, candidates);
		}
		return candidates;
	}
	
	public String toString(){
		return "reg-compensation";
	}
}
