/*
 * Configures one NodeImpl, created in the constructor and attached either under the flow's root or
 * under a parent builder's node, by appending features, variables, listeners and attributes to it.
 * Most configuring methods return the same builder, so calls chain. child() opens a nested
 * builder. endToParent() goes back up from a nested builder, and endNode() hands a top-level
 * builder back to its FlowBuilder. Both end methods set the node to null, so configuring calls
 * made afterwards throw NullPointerException. Transitions are forwarded to the shared FlowBuilder,
 * so nesting depth does not affect where they are recorded.
 */
package com.dornemex.cbos.process.vm.builder;

import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.f.Features;
import com.dornemex.cbos.process.vm.internal.f.advanced.Break;
import com.dornemex.cbos.process.vm.internal.f.advanced.CallSubFlow;
import com.dornemex.cbos.process.vm.internal.f.advanced.CancelChildrenWhen;
import com.dornemex.cbos.process.vm.internal.f.advanced.CaptureMessage;
import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenIteration;
import com.dornemex.cbos.process.vm.internal.f.advanced.ChildrenMultiInstance;
import com.dornemex.cbos.process.vm.internal.f.advanced.ClearLocalVariables;
import com.dornemex.cbos.process.vm.internal.f.advanced.Continue;
import com.dornemex.cbos.process.vm.internal.f.advanced.DataSync;
import com.dornemex.cbos.process.vm.internal.f.advanced.DisableNode;
import com.dornemex.cbos.process.vm.internal.f.advanced.ExclusiveRoute;
import com.dornemex.cbos.process.vm.internal.f.advanced.MsgReceiver;
import com.dornemex.cbos.process.vm.internal.f.advanced.MsgSender;
import com.dornemex.cbos.process.vm.internal.f.advanced.MultiRoute;
import com.dornemex.cbos.process.vm.internal.f.advanced.NotWaitForChildrenWhen;
import com.dornemex.cbos.process.vm.internal.f.advanced.RepeatChildren;
import com.dornemex.cbos.process.vm.internal.f.advanced.ResetLocalVariables;
import com.dornemex.cbos.process.vm.internal.f.advanced.SetAsCallee;
import com.dornemex.cbos.process.vm.internal.f.advanced.SetAsCaller;
import com.dornemex.cbos.process.vm.internal.f.advanced.StopTransit;
import com.dornemex.cbos.process.vm.internal.f.advanced.Synchronization;
import com.dornemex.cbos.process.vm.internal.f.advanced.WhenDoChildren;
import com.dornemex.cbos.process.vm.internal.f.advanced.WhileDoChildren;
import com.dornemex.cbos.process.vm.internal.f.basic.AdHoc;
import com.dornemex.cbos.process.vm.internal.f.basic.AsNotStart;
import com.dornemex.cbos.process.vm.internal.f.basic.AsStart;
import com.dornemex.cbos.process.vm.internal.f.basic.DeferredChoice;
import com.dornemex.cbos.process.vm.internal.f.basic.ExclusiveChoice;
import com.dornemex.cbos.process.vm.internal.f.basic.Fork;
import com.dornemex.cbos.process.vm.internal.f.basic.HaltOnTaskStarted;
import com.dornemex.cbos.process.vm.internal.f.basic.Join;
import com.dornemex.cbos.process.vm.internal.f.basic.MultiChoice;
import com.dornemex.cbos.process.vm.internal.f.plugin.ApplicationInvoke;
import com.dornemex.cbos.process.vm.internal.f.plugin.TaskStart;
import com.dornemex.cbos.process.vm.internal.f.plugin.TwoPhaseCompletion;
import com.dornemex.cbos.process.vm.internal.f.tcf.Catch;
import com.dornemex.cbos.process.vm.internal.f.tcf.Finally;
import com.dornemex.cbos.process.vm.internal.f.tcf.Try;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.GroupImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.plugin.Application;
import com.dornemex.cbos.process.vm.plugin.Condition;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.plugin.Result;
import com.dornemex.cbos.process.vm.plugin.SubFlowLoader;
import com.dornemex.cbos.process.vm.plugin.Task;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.HashMap;
import java.util.Map;

public final class NodeBuilder {
	/**
	 * Shared by every builder in one nesting tree; endNode clears it, while endToParent leaves it
	 * set.
	 */
	private FlowBuilder flowBuilder;
	/**
	 * Null only for a top-level builder; the two end methods check it to decide which of them is
	 * allowed.
	 */
	private NodeBuilder parentBuilder;
	/**
	 * The node under construction; null once either end method has run.
	 */
	private NodeImpl node;

	/**
	 * Package-private, so outside code gets a top-level builder only through the flow builder; the
	 * new node's parent is the flow root.
	 */
	NodeBuilder(FlowBuilder flowBuilder, String id, String title) {
		this.flowBuilder = flowBuilder;
		FlowImpl flow = flowBuilder.getFlow();
		this.node = new NodeImpl(flow, flow.getRoot(), id, title);
	}

	/**
	 * Reached only through child(); it copies the parent's flowBuilder so the nested node belongs
	 * to the same flow.
	 */
	private NodeBuilder(NodeBuilder parentBuilder, String id, String title) {
		this.parentBuilder = parentBuilder;
		this.flowBuilder = parentBuilder.flowBuilder;
		FlowImpl flow = parentBuilder.flowBuilder.getFlow();
		this.node = new NodeImpl(flow, parentBuilder.node, id, title);
	}

	public FlowBuilder flowBuilder() {
		return flowBuilder;
	}
	
	/**
	 * Rejects nested builders so that a caller cannot jump past open parent levels; it clears both
	 * fields, leaving this builder unusable.
	 */
	public FlowBuilder endNode() {
		if (parentBuilder != null) {
			throw new RuntimeException("不是顶层节点，请调用parent()返回！");
		}
		node = null;
		FlowBuilder builder = flowBuilder;
		flowBuilder = null;
		return builder;
	}

	public FlowBuilder getFlowBuilder() {
		return flowBuilder;
	}

	/**
	 * Unlike endNode, this keeps flowBuilder, so flowBuilder() and getFlowBuilder() still answer
	 * after it returns.
	 */
	public  NodeBuilder endToParent() {
		if(parentBuilder == null){
			throw new RuntimeException("顶层节点没有父节点构造器！");
		}
		this.node = null;
		NodeBuilder builder = parentBuilder;
		parentBuilder = null;
		return builder;
	}

	public  NodeBuilder getParent() {
		return parentBuilder;
	}

	/**
	 * This builder's node becomes the child's parent; the returned builder is new, and endToParent
	 * on it comes back here.
	 */
	public NodeBuilder child(String id, String title) {
		return new NodeBuilder(this, id, title);
	}

	/**
	 * Forwarded unchanged; sourceId and targetId are plain ids and need not name this node.
	 */
	public NodeBuilder transition(String id, String title, Transition.Type type,
			String sourceId, String targetId, Condition condition) {
		flowBuilder.transition(id, title, type, sourceId, targetId, condition);
		return this;
	}

	public NodeBuilder transition(String id, String title, String sourceId, String targetId, Condition condition) {
		flowBuilder.transition(id,title,sourceId,targetId,condition);
		return this;
	}

	/**
	 * Same as the six-argument form with singleton set to false.
	 */
	public VariableBuilder<Node, NodeBuilder> variable(String id, String name,String title, DataType type, Object initValue) {
		return variable(id, name,title, type, initValue, false);
	}

	public VariableBuilder<Node,NodeBuilder> variable(String id,String name, String title,
			DataType type, Object initValue, boolean singleton) {
		// The variable is added to the node at once; the returned VariableBuilder hands back this
		// builder from endVariable.
		VariableImpl<NodeImpl> var = node.addVariable(id, title, name, type, initValue, singleton);
		return new VariableBuilder<Node,NodeBuilder>(this, var);
	}

	public NodeBuilder listener(Event<Node> e, Listener<Execution<Node>> listener) {
		node.addListener(e, listener);
		return this;
	}

	public NodeBuilder biz(Application app) {
		node.addFeature(new ApplicationInvoke(app));
		return this;
	}
	public NodeBuilder biz(Task task) {
		// Identical to biz(task, null).
		node.addFeature(new TaskStart(task, null));
		return this;
	}
	public NodeBuilder twoPhaseCompletion(Task task) {
		node.addFeature(new TwoPhaseCompletion(task));
		return this;
	}
	public NodeBuilder biz(Task task, Result res) {
		node.addFeature(new TaskStart(task, res));
		return this;
	}

	public NodeBuilder joinScope(String scopeId) {
		GroupImpl scope = flowBuilder.getFlow().getScope(scopeId);
		// The scope is looked up by id on the flow that this builder shares with its FlowBuilder.
		node.join(scope, 0);
		return this;
	}

	/**
	 * paramVars is the varargs tail, so the return-variable array comes before it here, while the
	 * feature constructor takes params before returns.
	 */
	public NodeBuilder childrenSplit(String masterVar, String[] returnVars, String... paramVars) {
		Feature feature = new ChildrenMultiInstance(masterVar, paramVars, returnVars);
		node.addFeature(feature);
		return this;
	}

	public NodeBuilder forEach(String listVar) {
		Feature feature = new ChildrenIteration(listVar);
		node.addFeature(feature);
		return this;
	}

	public NodeBuilder fork() {
		// A shared static instance, so the same object is added to every forking node.
		Feature feature = Fork.INS;
		node.addFeature(feature);
		return this;
	}

	public NodeBuilder join(Node.Stage stage) {
		// omitReenter defaults to false; join() below further defaults the stage to BEFORE_READY.
		return join(stage,false);
	}
	
	public NodeBuilder join(Node.Stage stage,boolean omitReenter) {
		Feature feature = new Join(stage,omitReenter);
		node.addFeature(feature);
		return this;
	}
	
	public NodeBuilder synchronization(Node.Stage stage) {
		Feature feature = new Synchronization(stage);
		node.addFeature(feature);
		return this;
	}

	public NodeBuilder synchronization() {
		// Default stage is BEFORE_READY, as for join() and adHoc().
		return synchronization(Node.Stage.BEFORE_READY);
	}
	
	public NodeBuilder join() {
		return join(Node.Stage.BEFORE_READY);
	}

	public NodeBuilder clearVarBeforeEnd(String... vars) {
		// The four variable-clearing and variable-resetting methods differ only in feature class
		// and the NIS label passed, which selects the moment, on completion or when ready.
		node.addFeature(new ClearLocalVariables(vars, NIS.CLEAR_VARIABLES_ON_COMPLETED.getLabel()));
		return this;
	}

	public NodeBuilder resetVarBeforeEnd(String... vars) {
		node.addFeature(new ResetLocalVariables(vars, NIS.RESET_VARIABLES_ON_COMPLETED.getLabel()));
		return this;
	}

	public NodeBuilder resetVariablesWhenReady(String... vars) {
		node.addFeature(new ResetLocalVariables(vars, NIS.RESET_VARIABLES_WHEN_READY.getLabel()));
		return this;
	}

	public NodeBuilder clearVariablesWhenReady(String... vars) {
		node.addFeature(new ClearLocalVariables(vars, NIS.CLEAR_VARIABLES_WHEN_READY.getLabel()));
		return this;
	}

	public NodeBuilder stopTransit(Condition when) {
		node.addFeature(new StopTransit(when));
		return this;
	}

	public NodeBuilder disable(Condition when, String... targets) {
		node.addFeature(new DisableNode(when, targets));
		return this;
	}

	public NodeBuilder multiRoute() {
		node.addFeature(new MultiRoute());
		return this;
	}

	public NodeBuilder exclusiveRoute() {
		node.addFeature(new ExclusiveRoute());
		return this;
	}

	public NodeBuilder deferredChoice() {
		node.addFeature(new DeferredChoice());
		return this;
	}

	public NodeBuilder adHoc() {
		return adHoc(Node.Stage.BEFORE_READY);
	}
	
	public NodeBuilder adHoc(Node.Stage stage) {
		node.addFeature(new AdHoc(stage));
		return this;
	}

	public NodeBuilder multiChoice() {
		node.addFeature(new MultiChoice());
		return this;
	}

	public NodeBuilder exclusiveChoice() {
		node.addFeature(new ExclusiveChoice());
		return this;
	}

	public NodeBuilder haltOnStarted() {
		node.addFeature(new HaltOnTaskStarted());
		return this;
	}

	public NodeBuilder asStart() {
		node.addFeature(AsStart.INS);
		return this;
	}

	public NodeBuilder asNotStart() {
		node.addFeature(AsNotStart.INS);
		return this;
	}

	public NodeBuilder asEnd() {
		// Sets a flag on the node instead of adding a feature, unlike asStart and asNotStart.
		node.setAsEnd();
		return this;
	}

	public NodeBuilder function(String[] paramVars, String... returnVars) {
		// Parameter array first, then return variables as varargs; call() uses the same order.
		node.addFeature(new SetAsCallee(paramVars,returnVars));
		return this;
	}
	
	public NodeBuilder call(String funcNodeId, String[] paramVars, String... returnVars) {
		// Refers to the callee by node id; the overload below calls a sub-flow through a loader
		// instead.
		node.addFeature(new SetAsCaller(funcNodeId,paramVars,returnVars));
		return this;
	}

	public NodeBuilder call(SubFlowLoader subFlow, String[] paramVars, String... returnVars) {
		node.addFeature(new CallSubFlow(subFlow, paramVars, returnVars));
		return this;
	}

	public NodeBuilder dataSync(Node.Stage stage,Condition condition, String... vars) {
		node.addFeature(new DataSync(vars,condition,stage));
		return this;
	}

	public NodeBuilder cancelChildren(Condition when, String... vars) {
		// An empty variable list is rejected before anything is added, so the node stays unchanged
		// on failure; notWaitForChildren applies the same rule.
		if (vars.length == 0) {
			throw new RuntimeException("没有指定监听的流程变量。");
		}
		node.addFeature(new CancelChildrenWhen(vars, when));
		return this;
	}

	public NodeBuilder notWaitForChildren(Condition when, String... vars) {
		if (vars.length == 0) {
			throw new RuntimeException("没有指定监听的流程变量。");
		}
		node.addFeature(new NotWaitForChildrenWhen(vars, when));
		return this;
	}

	public NodeBuilder entryExclusive() {
		// Features constants are shared objects, added as-is to each node that asks for them.
		node.addFeature(Features.ENTRY_EXCLUSIVE);
		return this;
	}

	public NodeBuilder exitExclusive() {
		node.addFeature(Features.EXIT_EXCLUSIVE);
		return this;
	}
	
	public NodeBuilder childrenExclusive() {
		node.addFeature(Features.CHILDREN_EXCLUSIVE);
		return this;
	}

	public NodeBuilder receive(String msgVar,boolean isSync, Node.Stage stage, String... assignedVars) {
		// Wraps the single message into a one-entry map, e.g. receive("m", true, stage, "a", "b")
		// gives {"m": ["a", "b"]}; send and capture wrap theirs the same way.
		HashMap<String, String[]> map = new HashMap<String, String[]>();
		map.put(msgVar, assignedVars);
		return receive(map, isSync, stage);
	}

	public NodeBuilder receive(Map<String, String[]> receivers,boolean isSync, Node.Stage stage) {
		node.addFeature(new MsgReceiver(receivers,isSync,stage));
		return this;
	}

	public NodeBuilder send(String msgVar, Node.Stage stage, String... contentVars) {
		HashMap<String,String[]> map = new HashMap<String, String[]>();
		map.put(msgVar,contentVars);
		return send(map,stage);
	}
	public NodeBuilder send(Map<String, String[]> senders, Node.Stage stage) {
		node.addFeature(new MsgSender(senders,stage));
		return this;
	}

	public NodeBuilder capture(String msgVar, String... contentVars) {
		HashMap<String,String[]> map = new HashMap<String, String[]>();
		map.put(msgVar,contentVars);
		// The single-message form always sets requireAll to true.
		return capture(map,true);
	}

	public NodeBuilder capture(Map<String, String[]> messages, boolean requireAll) {
		node.addFeature(new CaptureMessage(messages,requireAll));
		return this;
	}
	
	public NodeBuilder deferredDispatch() {
		node.addFeature(Features.DEFERRED_DISPATCH);
		return this;
	}
	
	public NodeBuilder repeatChildrenWhen(Condition condition){
		node.addFeature(new RepeatChildren(condition));
		return this;
	}
	
	public NodeBuilder whileDoChildren(Condition condition){
		node.addFeature(new WhileDoChildren(condition));
		return this;
	}
	
	public NodeBuilder whenDoChildren(Condition condition){
		node.addFeature(new WhenDoChildren(condition));
		return this;
	}
	
	public NodeBuilder asCatch(Condition condition) {
		node.addFeature(new Catch(condition));
		return this;
	}
	
	/**
	 * The condition checks whether the error of the flow context is an instance of the given
	 * exception class.
	 */
	public NodeBuilder asCatch(final Class<? extends Exception> error) {
		// Class.isInstance returns false for a null error, so this catch does not match when no
		// error is set; compile has nothing to do because the condition reads no variables.
		Condition condition = new Condition() {
			public boolean test(Execution<? extends VariableScope> e) {
				return error.isInstance(e.getContext().getError());
			}

			public void compile(VariableScope vs) {
			}
		};
		node.addFeature(new Catch(condition));
		return this;
	}
	
	public NodeBuilder asCatch() {
		// Passes a null condition; the other two overloads supply one.
		node.addFeature(new Catch(null));
		return this;
	}
	
	public NodeBuilder asTry() {
		node.addFeature(new Try());
		return this;
	}
	
	public NodeBuilder asFinally() {
		node.addFeature(new Finally());
		return this;
	}
	
	public NodeBuilder breakWhen(Condition condition) {
		node.addFeature(new Break(condition));
		return this;
	}
	
	public NodeBuilder continueWhen(Condition condition) {
		node.addFeature(new Continue(condition));
		return this;
	}

	/**
	 * Returns void, so it ends a call chain; like the getters below it, it throws once the builder
	 * has been ended.
	 */
	public void setAttribute(String name, Object value) {
		node.setAttribute(name, value);
	}

	public Object getAttribute(String name) {
		return node.getAttribute(name);
	}

	public String getNodeId() {
		return node.getId();
	}

	public String getNodeTitle() {
		return node.getTitle();
	}
}
