/*
 * Base for process elements, holding a fixed id, title and owning flow; the three-argument
 * constructor registers the element with its flow, while the two-argument one makes the flow its
 * own owner.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.model.ProcessElement;

public abstract class AbstractElement implements ProcessElement {
	private String id;
	private String title;
	private FlowImpl flow;
	@SuppressWarnings("unchecked")
	public AbstractElement(FlowImpl flow, String id, String title) {
		this.id = id;
		this.title = title;
		this.flow = flow;
		flow.register(this);
	}
	
	public AbstractElement(String id, String title) { //流程自身使用
		this.id = id;
		this.title = title;
		this.flow = (FlowImpl)this;
	}
	
	@Override
	public final String getId() {
		return id;
	}
	@Override
	public final FlowImpl getFlow() {
		return flow;
	}
	
	@Override
	public final String getTitle() {
		return title;
	}
	
	@Override
	public final String toString() {
		// Falls back to the id when the title is null or empty.
		return title != null && title.length() != 0 ? title : id; 
	}

}
