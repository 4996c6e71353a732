/*
 * Models one node of a flow definition as a tree: children register with their parent in the
 * constructor, transitions register through addInComing and addOutGoing, and join records group
 * membership with a depth. Each structural change inserts instructions into the node's micro
 * program, and features are recorded per category. solidify runs after the tree and its
 * transitions exist. It derives the start and end flags, applies features, recurses into children,
 * wraps the lists as unmodifiable, checks for a start child and appends the default instructions.
 * isSolidified, getGraph and the dump methods read that final state.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.internal.Feature;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.wrapper.NodeListenerWrapper;
import com.dornemex.cbos.process.vm.internal.m.a.Graph;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.model.Transition;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Listener;
import com.dornemex.cbos.process.vm.runtime.Execution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NodeImpl extends VariableScopeImpl<NodeImpl> implements
		Node {
	private NodeImpl parent;
	private List<NodeImpl> children;
	/**
	 * Holds only the NORMAL transitions of inComing; addInComing fills both lists together.
	 */
	private List<TransitionImpl> normalEntries = new ArrayList<TransitionImpl>();
	private List<TransitionImpl> inComing = new ArrayList<TransitionImpl>();
	/**
	 * Holds only the NORMAL transitions of outGoing; addOutGoing fills both lists together.
	 */
	private List<TransitionImpl> normalExits = new ArrayList<TransitionImpl>();
	private List<TransitionImpl> outGoing = new ArrayList<TransitionImpl>();
	private boolean isStart, isEnd, isSubflow, isTask, isTwoPhase,
			isCompensation, hasCompensation;
	/**
	 * Groups this node belongs to, created on the first join; scopes_depth holds the depth for
	 * each group at the same index. Children inherit each group at depth plus one, and only
	 * depth-0 entries supply variables in getOtherAvailableVariables.
	 */
	private List<GroupImpl> scopes;
	private List<Integer> scopes_depth;
	/**
	 * Maps each category to the one feature holding it, so conflicting features can be rejected;
	 * feature_list keeps features in the order they were added.
	 */
	private Map<String, Feature> features = new HashMap<String, Feature>();
	private ArrayList<Feature> feature_list = new ArrayList<Feature>();
	private boolean isComposite;
	private Output output;
	private Graph graph;
	/**
	 * Position among the parent's children, assigned in the parent's addChildren.
	 */
	private int index;

	/**
	 * Every node starts with the END and THROW_ERROR instructions. Passing a parent appends this
	 * node to the parent's children, which also makes the parent composite.
	 */
	public NodeImpl(FlowImpl flow, NodeImpl parent, String id, String title) {
		super(flow, id, title, Priority.STACK);
		this.parent = parent;
		insert(NIS.END);
		insert(NIS.THROW_ERROR);
		if (parent != null)
			parent.addChildren(this);
	}

	public NodeImpl getParent() {
		return parent;
	}

	/**
	 * Propagates membership down the whole subtree, adding one to the depth per level: joining a
	 * parent at 0 joins its child at 1 and its grandchild at 2. A group already present only has
	 * its depth raised when the new one is larger, and scope.addNode runs only on the first join.
	 */
	public void join(GroupImpl scope, int depth) {
		if (scopes == null) {
			scopes = new ArrayList<GroupImpl>();
			scopes_depth = new ArrayList<Integer>();
		}
		int j = -1;
		for (int i = 0; i < scopes.size(); i++) {
			if (scopes.get(i) == scope) {
				j = i;
				break;
			}
		}
		if (j == -1) {
			scope.addNode(this);
			scopes.add(scope);
			scopes_depth.add(depth);
		} else if (scopes_depth.get(j) < depth) {
			scopes_depth.set(j, depth);
		}
		if (children != null)
			for (NodeImpl child : children) {
				child.join(scope, depth + 1);
			}
	}

	public Output getOutput() {
		return output;
	}

	public void setOutput(Output output) {
		this.output = output;
	}

	/**
	 * Returns a fresh empty list when no child was ever added, so callers can iterate without a
	 * null check; adding to that list changes nothing.
	 */
	public List<NodeImpl> getChildren() {
		if (children == null)
			return new ArrayList<NodeImpl>();
		return children;
	}

	public int getChildrenCount() {
		return children == null ? 0 : children.size();
	}

	public List<TransitionImpl> getOutGoing() {
		return outGoing;
	}

	public List<TransitionImpl> getInComing() {
		return inComing;
	}

	public boolean isComposite() {
		return isComposite;
	}

	public boolean isStart() {
		return isStart;
	}

	public boolean isEnd() {
		return isEnd;
	}

	public List<TransitionImpl> getNormalEntries() {
		return normalEntries;
	}

	public List<TransitionImpl> getNormalExits() {
		return normalExits;
	}

	public void setComposite() {
		isComposite = true;
		insert(NIS.WAITING_AFTER_CHILDREN_STARTED);
	}

	@SuppressWarnings("incomplete-switch")
	void addInComing(TransitionImpl in) {
		inComing.add(in);
		if (in.getType() == Transition.Type.NORMAL)
			normalEntries.add(in);
	}

	@SuppressWarnings("incomplete-switch")
	void addOutGoing(TransitionImpl out) {
		outGoing.add(out);
		if (out.getType() == Transition.Type.NORMAL)
			normalExits.add(out);

		switch (out.getType()) {
		case NORMAL:
			insert(NIS.EXCLUSIVE_CHOICE);
			break;
		case ERROR:
			insert(NIS.ERROR_DELIVER);
			insert(NIS.CLEAR_ERROR_ON_ERROR_DELIVERED);
			insert(NIS.GOTO_DISPOSING_ON_ERROR_DELIVERED);
			break;
		case FORWARD:
		case BACKWARD:
			insert(NIS.DEFERRED_CHOICE);
			break;
		case COMPENSATION:
			parent.insert(NIS.START_UP_COMPENSATION_ON_DELIVERED);
			parent.insert(NIS.START_UP_COMPENSATION_ON_TERMINATED);
			hasCompensation = true;
			NodeImpl comp = out.getTarget();
			comp.insert(NIS.INTERRUPT_ON_ERROR);
			comp.isCompensation = true;
			break;
		}
	}

	public boolean isCompensation() {
		return isCompensation;
	}

	/**
	 * A feature claims each of its categories, and a category held by another feature throws.
	 * Meeting the same feature returns early, so re-adding a feature with at least one category
	 * stops at its first one. preHandle runs on the first add; postHandle runs later in
	 * applyFeatures.
	 */
	public void addFeature(Feature f) {
		String[] keys = f.getCategories();
		for (String key : keys) {
			Feature conflicted = features.get(key);
			if (f == conflicted)
				return;// OK，已加入过此特性
			if (conflicted != null)
				throw new RuntimeException("特性(" + f + ")与(" + conflicted
						+ ")发生冲突，不能同时设置！");
			features.put(key, f);
		}

		feature_list.add(f);
		f.preHandle(this);
	}

	public boolean hasFeature(String category) {
		return features.containsKey(category);
	}

	public Feature getFeature(String category) {
		return features.get(category);
	}

	/**
	 * Names come back in the order the features were added.
	 */
	public String[] getFeatures() {
		String[] names = new String[feature_list.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = feature_list.get(i).getName();
		return names;
	}

	/**
	 * The index is the list size before appending, so children are numbered 0, 1, 2 in order of
	 * creation. The child inherits every group of this node one level deeper, and this node
	 * becomes composite.
	 */
	private void addChildren(NodeImpl child) {
		if (children == null)
			children = new ArrayList<NodeImpl>();

		child.index = children.size();
		children.add(child);

		if (scopes != null) {
			for (int i = 0; i < scopes.size(); i++) {
				GroupImpl scope = scopes.get(i);
				child.join(scope, scopes_depth.get(i) + 1);
			}
		}

		insert(NIS.START_SUB_NODES);
		setComposite();
	}

	public int getIndex() {
		return index;
	}

	/**
	 * After this runs, children is never null, which checkChildren and generateGraph rely on.
	 */
	@SuppressWarnings("unchecked")
	private void solidifyChildren() {
		if (children == null)
			children = (List<NodeImpl>) Consts.EMPTY_LIST;
		else
			children = Collections.unmodifiableList(children);
	}

	@SuppressWarnings("unchecked")
	private void solidifyScopes() {
		if (scopes == null)
			scopes = (List<GroupImpl>) Consts.EMPTY_LIST;
		else
			scopes = Collections.unmodifiableList(scopes);
	}

	@SuppressWarnings("unchecked")
	private void solidifyInComing() {
		if (inComing == null)
			normalEntries = inComing = (List<TransitionImpl>) Consts.EMPTY_LIST;
		else {
			normalEntries = Collections.unmodifiableList(normalEntries);
			inComing = Collections.unmodifiableList(inComing);
		}
	}

	@SuppressWarnings("unchecked")
	private void solidifyOutGoing() {
		if (outGoing == null)
			normalExits = outGoing = (List<TransitionImpl>) Consts.EMPTY_LIST;
		else {
			normalExits = Collections.unmodifiableList(normalExits);
			outGoing = Collections.unmodifiableList(outGoing);
		}
	}

	/**
	 * Self-loops and BACKWARD entries don't count, so a node whose only entries are a self-loop
	 * and a BACKWARD transition is a start node. solidify always calls this, so a flag set earlier
	 * through setAsStart or setAsNotStart is recomputed.
	 */
	private void setStart() {
		int count = 0;
		for (TransitionImpl t : getInComing()) {
			if (t.getSource() == this
					|| t.getType() == Transition.Type.BACKWARD)
				continue;
			count++;
		}
		isStart = count == 0;
	}

	public void setAsStart() {
		this.isStart = true;
	}
	
	public void setAsNotStart() {
		this.isStart = false;
	}	

	public boolean isSubflow() {
		return isSubflow;
	}

	public boolean isTask() {
		return isTask;
	}

	public boolean isTwoPhase() {
		return isTwoPhase;
	}

	public void setTwoPhase() {
		isTwoPhase = true;
	}

	public void setTask() {
		isTask = true;
	}

	/**
	 * A subflow is also two-phase, so a subflow with compensation gets
	 * REGISTER_COMPENSATION_ON_RES_INJECTED.
	 */
	public void setSubflow() {
		this.isSubflow = true;
		this.isTwoPhase = true;
	}

	public void setAsEnd() {
		isEnd = true;
	}
	
	/**
	 * A flag set through setAsEnd is kept. Otherwise self-loop, BACKWARD and COMPENSATION exits
	 * are ignored, so a node whose only exit is a compensation transition is still an end node.
	 */
	private void setEnd() {
		if (isEnd) return;
		
		int count = 0;
		for (TransitionImpl t : getOutGoing()) {
			Transition.Type type = t.getType();
			if (t.getTarget() == this || type == Transition.Type.BACKWARD
					|| type == Transition.Type.COMPENSATION)
				continue;
			count++;
		}
		isEnd = count == 0;
	}

	/**
	 * A leaf passes. A composite node needs at least one child whose isStart is set, which
	 * solidify has already computed by recursing into the children first.
	 */
	private void checkChildren() {
		if (children.size() == 0)
			return;
		for (NodeImpl c : children)
			if (c.isStart)
				return;
		throw new RuntimeException("没有开始节点！");
	}

	@SuppressWarnings("incomplete-switch")
	private void insertDefaultInstructions() {
		if (hasCompensation) {
			if (isTwoPhase()) {
				insert(NIS.REGISTER_COMPENSATION_ON_RES_INJECTED);
			} else {
				insert(NIS.REGISTER_COMPENSATION_ON_BIZ_COMPLETED);
			}
		}

		if (isComposite) {
			if (contains(NIS.ERROR_DELIVER)) {
				insert(NIS.TERMINATE_CHILDREN_ON_ERROR_DELIVERED);
				insert(NIS.WAITING_CHILDREN_ON_DELIVERED);
			}

			insert(NIS.SUSPEND_CHILDREN_ON_FAILED);

			insert(NIS.SIGNAL_CHILDREN_ON_RETRIED);
		}

		insert(NIS.HALT_ON_FAILED);

		insert(NIS.RESUME_FROM_FAILED);

		if (isComposite) {
			insert(NIS.SUSPEND_CHILDREN_ON_SUSPENDED);

			insert(NIS.SIGNAL_CHILDREN_ON_SUSPENDED);
		}
		insert(NIS.HALT_ON_SUSPENDED);

		insert(NIS.RESUME_FROM_SUSPENDED);

		if (isComposite) {
			insert(NIS.TERMINATE_CHILDREN_ON_TERMINATED);

			insert(NIS.WAITING_CHILDREN_ON_TERMINATED);
		}
		insert(NIS.GOTO_DISPOSING_ON_TERMINATED);
	}

	/**
	 * Children are solidified before checkChildren so their start flags are final. checkChildren
	 * follows solidifyChildren so children is non-null. Default instructions come after
	 * applyFeatures so they reflect anything postHandle changed.
	 */
	void solidify() {
		setStart();
		setEnd();
		super.solidifyVariables();
		applyFeatures();
		if(children != null){
			for (NodeImpl child : children) {
				child.solidify();
			}
		}
		solidifyListeners();
		solidifyChildren();
		solidifyInComing();
		solidifyOutGoing();
		solidifyScopes();
		checkChildren();
		insertDefaultInstructions();
	}

	/**
	 * Uses the list type as the flag: normalEntries starts as an ArrayList and solidifyInComing
	 * replaces it with an unmodifiable view.
	 */
	public boolean isSolidified() {
		return !(normalEntries instanceof ArrayList);
	}

	/**
	 * Synchronized so concurrent getGraph calls build at most one Graph. A node without children
	 * keeps a null graph, and children must already be non-null, which solidify ensures.
	 */
	public synchronized void generateGraph() {
		if (this.graph == null && children.size() > 0) {
			this.graph = new Graph(this);
		}
	}

	public Graph getGraph() {
		if (graph == null)
			generateGraph();
		return graph;
	}

	@SuppressWarnings("unchecked")
	private void applyFeatures() {
		if (feature_list.size() > 0) {
			Feature[] features = feature_list.toArray(new Feature[feature_list
					.size()]);
			Arrays.sort(features, Feature.COMPARATOR);
			for (Feature f : features)
				f.postHandle(this);
		}
		if (this.features.size() == 0) {
			this.features = (Map<String, Feature>) Consts.EMPTY_MAP;// reuse
		}
	}

	@Override
	Map<String, VariableImpl<? extends VariableScope>> getOtherAvailableVariables() {
		NodeImpl parent = getParent();
		Map<String, VariableImpl<? extends VariableScope>> map = new HashMap<String, VariableImpl<? extends VariableScope>>();

		map.putAll(parent == null ? getFlow().getAvailableVariables() : parent
				.getAvailableVariables());

		if (scopes == null)
			return map;

		Map<String, VariableImpl<? extends VariableScope>> scopes_vars = new HashMap<String, VariableImpl<? extends VariableScope>>();

		for (int i = 0; i < scopes.size(); i++) {
			if (scopes_depth.get(i) > 0)
				continue;

			GroupImpl scope = scopes.get(i);
			for (VariableImpl<?> v : scope.getVariables().values()) {
				VariableImpl<?> exists = scopes_vars.get(v.getName());

				if (exists == null) {
					scopes_vars.put(v.getName(), v);
				} else {
					if (exists.getParent() != v.getParent()) {
						throw new RuntimeException("节点(" + this + ")所属区域("
								+ v.getParent() + ")与(" + exists.getParent()
								+ ")存在变量名冲突！");
					}
				}
			}
		}

		map.putAll(scopes_vars);

		return map;
	}

	/**
	 * Registers the listener with the flow, then wraps it for the event. The double cast changes
	 * only the generic type.
	 */
	public void addListener(Event<Node> e, Listener<Execution<Node>> listener) {
		getFlow().registerListener(listener, this);

		@SuppressWarnings("unchecked")
		Listener<ExecutionImpl<NodeImpl>> l = (Listener<ExecutionImpl<NodeImpl>>) (Listener<?>) listener;

		this.addListener(new NodeListenerWrapper(e, l, getFlow()));
	}

	/**
	 * Indents four spaces per level, so depth 0 is already indented once; children follow
	 * depth-first under their parent.
	 */
	void dumpMicroProgram(StringBuilder sb, int depth) {
		sb.append("\r\n");
		for (int i = 0; i <= depth; i++)
			sb.append("    ");
		sb.append(this).append(": ");
		super.dumpMicroProgram(sb);
		for (NodeImpl child : getChildren()) {
			child.dumpMicroProgram(sb, depth + 1);
		}
	}

	/**
	 * For a composite node it prints one line per child: ^ marks a start child, $ an end child
	 * that isn't a start, then its exit targets with * after backward ones. It then recurses into
	 * every child.
	 */
	void dumpDiagram(StringBuilder sb) {
		generateGraph();
		if (children.size() > 0) {
			sb.append("\r\n").append(this).append(":\r\n");
			for (NodeImpl c : children) {
				sb.append("    ").append(c);
				if (c.isStart()) {
					sb.append("^");
				} else if (c.isEnd()) {
					sb.append("$");
				}
				sb.append("\t=>");
				for (TransitionImpl out : c.getOutGoing()) {
					sb.append(" ").append(out.getTarget());
					if (out.isBackward())
						sb.append("*");
					sb.append(";");
				}
				sb.append("\r\n");
			}
		}
		for (NodeImpl child : getChildren()) {
			child.dumpDiagram(sb);
		}
	}
}
