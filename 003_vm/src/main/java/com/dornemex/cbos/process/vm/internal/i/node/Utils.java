/*
 * Moves an execution to a next node. Each form builds a new execution under the source's parent
 * and data area, records the source as predecessor, and pushes it onto the source's context.
 */
package com.dornemex.cbos.process.vm.internal.i.node;

import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.r.DataAreaImpl;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;

import java.util.Collection;

public class Utils {

	/**
	 * One new execution per transition, in the collection's iteration order.
	 */
	public static void transit(ExecutionImpl<?> source, Collection<TransitionImpl> transitions){
		for(TransitionImpl trans : transitions){
			transit(source,trans);
		}
	}
	
	public static void transit(ExecutionImpl<?> source, TransitionImpl trans){
		// Transition assignments run against the source data area before the next execution is
		// created.
		trans.assign(source.getDataArea());
		innerTransit(source,trans.getTarget(),trans.getId());
	}
	
	/**
	 * Target-only form: no assignments run and the entry transition id is null.
	 */
	public static void transit(ExecutionImpl<?> source, NodeImpl target){
		innerTransit(source,target,null);
	}
	
	private static void innerTransit(ExecutionImpl<?> source, NodeImpl target,String entryTransitionId){

		final DataAreaImpl dataArea = source.getDataArea();
		
		final ExecutionImpl<?> parent = source.getParent();
		
		final ExecutionImpl<NodeImpl> next = new ExecutionImpl<NodeImpl>(parent, target ,
				dataArea , source,entryTransitionId);
		
		source.getContext().push(next);
		
	}
}
