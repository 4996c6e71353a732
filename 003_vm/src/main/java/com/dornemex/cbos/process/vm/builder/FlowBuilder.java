package com.dornemex.cbos.process.vm.builder;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.f.Features;
import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenIteration;
import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenMultiInstance;
import com.dornemex.cbos.process.vm.internal.f.advanced.CriticalSection;
import com.dornemex.cbos.process.vm.internal.f.advanced.SetAsCallee;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.TransitionImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Flow;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.HashMap;
import java.util.Map;

/**
 * The {@link Flow} builder helps to build and validate a {@link Flow} from scratch.
 * <p/>
 * A simple process consists of at least one {@link Flow}, two {@link Node}, and one {@link Transition}.
 * <p/>
 * Builder is designed for one-time use and not thread safe.
 * <p/>
 * 
 */
public final class FlowBuilder extends AbstractBuilder<Flow> {

    /**
     * Non-null only from construction until end(); end() clears it, so every later call that
     * touches the flow throws NullPointerException.
     */
    private FlowImpl flow;

    /**
     * Create a flow builder.
     * 
     * @param id
     *            flow id
     * @param title
     *            flow title
     * @return flow builder
     */
    public static FlowBuilder newBuilder(String id, String title) {
        // Plain top-level flow in control-flow mode, with no synchronizer and not a sub-flow.
        return new FlowBuilder(null, Flow.Mode.CONTROL_FLOW, id, title, false);
    }
    
    /**
     * Register a listener dedicated to this builder.
     * 
     * @param listener
     *            dedicated listener
     */
    public void registerListener(Listener<?> listener){
    	// The listener goes straight to the flow under construction, so it must be registered
    	// before end() is called.
    	flow.registerListener(listener);
    }
    
    /**
     * Creates a flow builder, that out of the flow is controlled by assigned synchronizer.
     * 
     * @param synchronizer
     *            synchronizer
     * @param id
     *            flow id
     * @param title
     *            flow title
     * @return flow builder
     */
    public static FlowBuilder newBuilder(Synchronizer synchronizer, String id, String title) {
        return new FlowBuilder(synchronizer, Flow.Mode.CONTROL_FLOW, id, title, false);
    }

    /**
     * Creates a flow builder with specific mode and is controlled by assigned synchronizer.
     * 
     * @param synchronizer
     *            controller
     * @param mode
     *            flow mode
     * @param id
     *            flow id
     * @param title
     *            flow title
     * @return flow builder
     */
    public static FlowBuilder newBuilder(Synchronizer synchronizer, Flow.Mode mode, String id, String title) {
        return new FlowBuilder(synchronizer, mode, id, title, false);
    }

    /**
     * Create a sub-flow builder controlled by the assigned synchronizer. The sub-flow runs in control-flow mode.
     * 
     * @param synchronizer
     *            controller
     * @param id
     *            sub-flow id
     * @param title
     *            sub-flow title
     * @return flow builder
     */
    public static FlowBuilder newSubFlowBuilder(Synchronizer synchronizer, String id, String title) {
        return new FlowBuilder(synchronizer, Flow.Mode.CONTROL_FLOW, id, title, true);
    }

    /**
     * Create a sub-flow builder. The sub-flow runs in control-flow mode.
     * 
     * @param id
     *            sub-flow id
     * @param title
     *            sub-flow title
     * @return flow builder
     */
    public static FlowBuilder newSubFlowBuilder(String id, String title) {
        return new FlowBuilder(null, Flow.Mode.CONTROL_FLOW, id, title, true);
    }

    /**
     * Finish the flow, and returns a validated flow.
     * 
     * @return {@link Flow}
     */
    public Flow end() {
        // Solidify before handing the flow out, so the caller only ever receives a flow that has
        // been validated. If solidify throws, the field is still set and the builder keeps its
        // state.
        flow.solidify(); // solidify flow
        // The local shadows the field, which is why the next line needs the explicit this.flow.
        Flow flow = this.flow;
        // After this a second end() fails on flow.solidify() with NullPointerException rather than
        // returning the same flow twice.
        this.flow = null; // make sure the builder can not be reused
        return flow;
    }

    /**
     * Private so instances only come from the static factories. Each factory fixes the mode and
     * the sub-flow flag.
     */
    private FlowBuilder(Synchronizer synchronizer, Flow.Mode mode, String id, String title, boolean subFlow) {
        flow = new FlowImpl(synchronizer, mode, id, title, subFlow);
    }

    /**
     * Package access so group and node builders can attach their elements to this flow. It returns
     * null once end() has run.
     */
    FlowImpl getFlow() {
        return flow;
    }

    @Override
    FlowBuilder getFlowBuilder() {
        return this;
    }

    @Override
    FlowImpl getProcessElement() {
        return flow;
    }

    /**
     * Declare an optional variable.
     * 
     * @param id
     *            var id, process wide unique
     * @param title
     *            var title
     * @param name
     *            var name
     * @param dataType
     *            data type
     * @param initValue
     *            init value
     * @return variable builder
     */
    public VariableBuilder<Flow, FlowBuilder> variable(String id, String name, String title, DataType dataType, Object initValue) {
        // Defaults singleton to false.
        return variable(id, name, title, dataType, initValue, false);
    }

    /**
     * Declare a variable that can be optional or singleton.
     * 
     * @param id
     *            var id, process wide unique
     * @param title
     *            var title
     * @param name
     *            var name
     * @param dataType
     *            data type
     * @param initValue
     *            init value
     * @param singleton
     *            singleton variable
     * @return variable builder
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public VariableBuilder<Flow, FlowBuilder> variable(String id, String name, String title, DataType dataType,
            Object initValue, boolean singleton) {
        // Arguments go on as id, title, name, which differs from this method's own id, name, title
        // order.
        VariableImpl<FlowImpl> var = flow.addVariable(id, title, name, dataType, initValue, singleton);
        // The raw cast turns the diamond-inferred builder type into the declared Flow/FlowBuilder
        // return type. The annotation silences the unchecked and raw warnings this causes.
        return (VariableBuilder) new VariableBuilder<>(this, var);
    }

    /**
     * Create a node builder.
     * 
     * @param id
     *            node id
     * @param title
     *            node title
     * @return node builder
     */
    public NodeBuilder node(String id, String title) {
        return new NodeBuilder(this, id, title);
    }

    /**
     * Assign input variables to the flow.
     * 
     * @param vars
     *            variable id
     * @return the builder
     */
    public FlowBuilder input(String... vars) {
        // An empty varargs call adds nothing. A null array throws NullPointerException here.
        for (String var : vars) {
            flow.addInput(var);
        }
        return this;
    }

    /**
     * Assign output variables to the flow.
     * 
     * @param vars
     *            variable id
     * @return the builder
     */
    public FlowBuilder output(String... vars) {
        // An empty varargs call adds nothing. A null array throws NullPointerException here.
        for (String var : vars) {
            flow.addOutput(var);
        }
        return this;
    }

    /**
     * Create a {@link Group} builder.
     * 
     * @param id
     *            group id
     * @param title
     *            group title
     * @return group builder
     */
    public GroupBuilder group(String id, String title) {
        return new GroupBuilder(this, id, title);
    }

    /**
     * Create a {@link Transition} to connect two specified {@link Node}s. The transition type would be
     * {@link Transition.Type#NORMAL}.
     * 
     * @param transitionId
     *            transition id
     * @param transitionTitle
     *            transition title
     * @param sourceId
     *            source node
     * @param targetId
     *            target node
     * @param conditions
     *            transition conditions
     * @return the builder
     */
    public FlowBuilder transition(String transitionId, String transitionTitle, String sourceId, String targetId,
            Condition conditions) {
        return transition(transitionId, transitionTitle, Transition.Type.NORMAL, sourceId, targetId, conditions);
    }

    /**
     * Create a {@link Transition} to connect two specified {@link Node}s.
     * 
     * @param transitionId
     *            transition id
     * @param transitionTitle
     *            transition title
     * @param type
     *            transition type
     * @param sourceId
     *            source node
     * @param targetId
     *            target node
     * @param conditions
     *            transition conditions
     * @return the builder
     */
    public FlowBuilder transition(String transitionId, String transitionTitle, Transition.Type type, String sourceId,
            String targetId, Condition conditions) {
        // Delegates with a null assignment map.
        return transition(transitionId, transitionTitle, type, sourceId, targetId, conditions, null);
    }

    /**
     * Create a {@link Transition} to connect two specified {@link Node}s.
     * <p/>
     * The key of {@code assignMap} is the source variable, while the value of {@code assignMap} is the target
     * variable.
     * 
     * @param transitionId
     *            transition id
     * @param transitionTitle
     *            transition title
     * @param type
     *            transition type
     * @param sourceId
     *            source node
     * @param targetId
     *            target node
     * @param conditions
     *            transition conditions
     * @param assignMap
     *            variable assignment map
     * @return the builder
     */
    public FlowBuilder transition(String transitionId, String transitionTitle, Transition.Type type, String sourceId,
            String targetId, Condition conditions, Map<String, String> assignMap) {
        // Both endpoints are resolved by id at call time, not at end(), so declare both nodes
        // before adding a transition between them.
        NodeImpl source = flow.getNode(sourceId);
        NodeImpl target = flow.getNode(targetId);
        // The instance is not kept. The constructor receives both nodes, and they are its only
        // link to the flow.
        new TransitionImpl(transitionId, transitionTitle, type, source, target, conditions, assignMap);
        return this;
    }

    /**
     * Create a {@link Transition} to connect two specified {@link Node}s. Build such transition that assign one source
     * process variable to a target process variable.
     * 
     * @param transitionId
     *            transition id
     * @param transitionTitle
     *            transition title
     * @param type
     *            transition type
     * @param sourceId
     *            source node
     * @param targetId
     *            target node
     * @param conditions
     *            transition conditions
     * @param sourceVar
     *            source variable id
     * @param targetVar
     *            target variable id
     * @return the builder
     */
    public FlowBuilder transition(String transitionId, String transitionTitle, Transition.Type type, String sourceId,
            String targetId, Condition conditions, String sourceVar, String targetVar) {
        // With capacity 2 and the default load factor of 0.75, the threshold is 1, so the single
        // entry fits without a resize.
        Map<String, String> map = new HashMap<String, String>(2);
        // The key is the source variable and the value is the target variable, matching the
        // assignMap convention.
        map.put(sourceVar, targetVar);
        return transition(transitionId, transitionTitle, type, sourceId, targetId, conditions, map);
    }

    /**
     * Create a {@link Transition} to connect two specified {@link Node}s. Build such transition that assign one source
     * process variable to a target process variable. The transition type would be {@link Transition.Type#NORMAL}.
     * 
     * @param transitionId
     *            transition id
     * @param transitionTitle
     *            transition title
     * @param sourceId
     *            source node
     * @param targetId
     *            target node
     * @param conditions
     *            transition conditions
     * @param sourceVar
     *            source variable id
     * @param targetVar
     *            target variable id
     * @return the builder
     */
    public FlowBuilder transition(String transitionId, String transitionTitle, String sourceId, String targetId,
            Condition conditions, String sourceVar, String targetVar) {
        // Type defaults to NORMAL.
        return transition(transitionId, transitionTitle, Transition.Type.NORMAL, sourceId, targetId, conditions,
                sourceVar, targetVar);
    }

    /**
     * Add a listener to the flow for the given event.
     * 
     * @param event
     *            event name
     * @param listener
     *            registered flow listener
     * 
     * @return the builder
     */
    public FlowBuilder listener(Event<Flow> event, Listener<Execution<Flow>> listener) {
        flow.addListener(event, listener);
        return this;
    }

    /**
     * Enable flow to split children into multiple instances over a collection variable.
     * 
     * @param collectionVar
     *            collection variable, one element per child.
     * @param returnVars
     *            returned variables.
     * @param paramVars
     *            parameter variables exposed to children.
     * @return the builder
     */
    public FlowBuilder childrenSplit(String collectionVar, String[] returnVars, String... paramVars) {
        // Parameters must be the varargs, so they come last here and the return variables take a
        // plain array. The feature constructor takes them in the other order: collection, params,
        // returns.
        Feature feature = new ChildrenMultiInstance(collectionVar, paramVars, returnVars);
        // Features are attached to the flow's root element, not to the flow object itself.
        flow.getRoot().addFeature(feature);
        return this;
    }

    /**
     * Mark flow to iterate its children over the given master variable.
     * 
     * @param masterVar
     *            iteration variable.
     * @return the builder
     * 
     */
    public FlowBuilder forEach(String masterVar) {
        Feature feature = new ChildrenIteration(masterVar);
        flow.getRoot().addFeature(feature);
        return this;
    }

    /**
     * Mark flow as callee with the given parameter and return variables.
     * 
     * @param parameters
     *            parameter variables
     * @param returns
     *            return variables
     * @return the builder
     * 
     */
    public FlowBuilder function(String[] parameters, String... returns) {
        // As with childrenSplit, only the last argument can be varargs, so parameters is a plain
        // array and returns is the varargs.
        flow.getRoot().addFeature(new SetAsCallee(parameters, returns));
        return this;
    }

    /**
     * Mark a flow for deferred dispatch.
     * 
     * @return the builder
     */
    public FlowBuilder deferredDispatch() {
        // Adds a shared constant from Features rather than a new instance per flow.
        flow.getRoot().addFeature(Features.DEFERRED_DISPATCH);
        return this;
    }

    /**
     * Build a non-global critical section within the same flow.
     * 
     * @param sectId
     *            critical id
     * @param nodes
     *            nodeIds to build the critical
     * @return the builder
     */
    public FlowBuilder critical(String sectId, String... nodes) {
        // Defaults to a non-global section.
        return critical(sectId, false, nodes);
    }

    /**
     * Build a critical section.
     * 
     * @param sectId
     *            section Id
     * @param global
     *            if the section is a global section.
     * @param nodes
     *            nodeIds to build the critical
     * @return the builder
     */
    public FlowBuilder critical(String sectId, boolean global, String... nodes) {
        // Node ids are passed as given. This builder does no lookup or check of them.
        CriticalSection.createCriticalSection(flow, sectId, nodes, global);
        return this;
    }

    /**
     * <p/>
     * Set attribute.
     * 
     * @param key
     *            attribute name.
     * @param value
     *            attribute value.
     */
    public void setAttribute(String key, Object value) {
        // Writes straight to the flow, so this throws NullPointerException after end().
        this.flow.setAttribute(key, value);
    }

    /**
     * <p/>
     * Get the attribute.
     * 
     * @param key
     *            attribute name.
     * @return attribute value.
     */
    public Object getAttribute(String key) {
        return this.flow.getAttribute(key);
    }
}
