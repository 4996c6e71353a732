package com.dornemex.cbos.process.vm.builder;

import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.GroupImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Group;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

/**
 * The {@link Group} builder. The builder is designed for one-time use and not thread safe. The endScope method would
 * switch current builder back to the flow builder.
 * 
 */
public class GroupBuilder extends AbstractBuilder<Group> {

	private FlowBuilder flowBuilder;

	private GroupImpl scope;

	/**
	 * The group is created against the flow at once, so the flow builder must not have been ended
	 * yet.
	 */
	GroupBuilder(FlowBuilder flowBuilder, String id, String title) {
		this.flowBuilder = flowBuilder;
		FlowImpl flow = flowBuilder.getFlow();
		// getFlow() returns null after end(), so the group is built against whatever flow is
		// current at this moment.
		scope = new GroupImpl(flow, id, title);
	}

	@Override
	FlowBuilder getFlowBuilder() {
		return flowBuilder;
	}

	@Override
	GroupImpl getProcessElement() {
		return scope;
	}

	/**
	 * Declare an optional variable.
	 * 
	 * @param id
	 *            var id
	 * @param name
	 *            var name
	 * @param title
	 *            var title
	 * @param dataType
	 *            data type
	 * @param initValue
	 *            init value
	 * @return variable builder
	 */
	public VariableBuilder<Group, GroupBuilder> variable( String id, String name, String title, DataType dataType,Object initValue) {
		return variable(id,name, title, dataType, initValue, false);
	}

	/**
	 * Will declare a variable that can be optional or singleton.
	 * 
	 * @param id
	 *            var id
	 * @param name
	 *            var name
	 * @param title
	 *            var title
	 * @param dataType
	 *            data type
	 * @param initValue
	 *            init value
	 * @param singleton
	 *            singleton variable
	 * @return variable builder
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public VariableBuilder<Group, GroupBuilder> variable(String id, String name, String title, DataType dataType,Object initValue, boolean singleton) {
		// Arguments go on as id, title, name, which differs from this method's own id, name, title
		// order.
		VariableImpl<GroupImpl> var = scope
				.addVariable(id, title, name, dataType, initValue, singleton);
		// The raw cast turns the inferred builder type into the declared Group/GroupBuilder return
		// type. The annotation hides the unchecked warning.
		return (VariableBuilder) new VariableBuilder<>(this, var);
	}

	/**
	 * Add a listener to the group for the given event.
	 * 
	 * @param event
	 *            event name
	 * @param listener
	 *            registered group listener
	 * 
	 * @return the builder
	 */
	public GroupBuilder listener(Event<Node> event, Listener<Execution<Group>> listener) {
		scope.addListener(event, listener);
		return this;
	}

	/**
	 * Will end current {@link Group} scope, then switch to {@link Flow} builder.
	 * 
	 * @return the flow builder
	 */
	public FlowBuilder endScope() {
		// Clearing both fields makes any further call on this builder fail with
		// NullPointerException.
		scope = null;
		// A second endScope() returns null, because flowBuilder is cleared below.
		FlowBuilder tmp = flowBuilder;
		flowBuilder = null;
		return tmp;
	}

	/**
	 * <p/>
	 * Set attribute.
	 * 
	 * @param key attribute name.
	 * @param value attribute value.
	 */
	public void setAttribute(String key, Object value){
		this.scope.setAttribute(key, value);
	}
	
	/**
	 * <p/>
	 * Get the attribute.
	 * 
	 * @param key attribute name.
	 * @return attribute value.
	 */
	public Object getAttribute(String key){
		return this.scope.getAttribute(key);
	}
}
