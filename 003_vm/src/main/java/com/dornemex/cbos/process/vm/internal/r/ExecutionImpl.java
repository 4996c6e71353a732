/*
 * Represents one running token of a process instance: it is bound to a scope definition (node or
 * flow), a data area, a parent and children, and an instruction address into the scope's
 * instruction list. execute() runs the instruction at ip and decides whether the token keeps
 * running, jumps or stops. suspend, bizFailed and terminate move ip onto handler labels and queue
 * the token on the context, while suspend and bizFailed also park the old ip as a single recovery
 * point. toXml and fromXml store ip and recovery as labels and turn them back into addresses on
 * load.
 */
package com.dornemex.cbos.process.vm.internal.r;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.internal.f.advanced.CallSubFlow;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.NIS;
import com.dornemex.cbos.process.vm.internal.i.common.Halt;
import com.dornemex.cbos.process.vm.internal.i.node.Utils;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.plugin.SubFlowLoader;
import com.dornemex.cbos.process.vm.plugin.Synchronizer;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.utils.InstructionNotMatchException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.w3c.dom.Element;

/**
 * 执行对象
 * 
 */
public final class ExecutionImpl<D extends VariableScopeImpl<?>> extends PropertyContainerImpl
		implements
			Execution<D> {

	private static Logger logger = Logger.getLogger(ExecutionImpl.class);

	/** 定义对象 */
	private D scope;

	/**
	 * Holds the variable values and the flow context; all get/set/clear calls delegate here.
	 */
	private DataAreaImpl dataArea;

	/** 唯一Id */
	private String id;

	/** 父执行对象 */

	private ExecutionImpl<?> parent;

	/** [OneToMany] 子执行对象 */
	private ArrayList<ExecutionImpl<?>> children;

	/**
	 * Holds an address into the scope's instruction list, not a label; labels become addresses
	 * through seek, and end() sets it to -1.
	 */
	private int ip = 0; // 如果恢复点为空，保存pc

	/** 保存重启点 */
	private int recovery = -1;

	/** 前置活动执行id */
	private String priorIds;

	/**
	 * Id of the transition that entered this execution; null when none.
	 */
	private String entryTransition;

	/**
	 * Used by fromXml, which fills the fields directly instead of going through the setters.
	 */
	private ExecutionImpl() {
	}

	public static ExecutionImpl<?> fromXml(HashMap<String, FlowImpl> flows,
			Element e, FlowContextImpl ctx, DataAreaImpl dataArea) {

		VariableScopeImpl scope = checkDef(e, dataArea);
		ExecutionImpl exe = new ExecutionImpl();

		exe.scope = scope;
		exe.dataArea = dataArea;
		exe.id = e.getAttribute("id");

		// Order matters: restoreParent needs the parent already restored and registered in ctx,
		// and restoreInstruction and restoreRecovery need scope set above.
		restoreParent(e, ctx, exe);
		restoreInstruction(e, exe);
		restoreRecovery(e, exe);
		restorePriorIds(e, exe);
		restoreEntryTransition(e, exe);
		ctx.register(exe);

		// Runs after register, since the sub flow loader is given this execution.
		retrieveSubFlow(flows, scope, exe);

		exe.restoreProperties(e);

		return exe;
	}

	private static void restoreRecovery(Element e, ExecutionImpl exe) {
		int recovery = Integer.parseInt(e.getAttribute("recovery"));
		// Values below PLUGIN_OFFSET, including -1 for "no recovery point", are kept as they are.
		// Larger values are labels, as written by saveRecovery, and are turned back into an
		// instruction address.
		if (recovery < Instruction.PLUGIN_OFFSET) {
			exe.recovery = recovery;
		} else {
			exe.recovery = exe.getDefine().seekInstruction(recovery);
		}
	}

	/**
	 * ip is stored as a label; seek finds the first instruction whose label is not less than it,
	 * so the exact check below rejects a snapshot whose label no longer exists in the definition.
	 */
	private static void restoreInstruction(Element e, ExecutionImpl<?> exe) {
		int label = Integer.parseInt(e.getAttribute("ip"));
		// 计算真实ip
		exe.seek(label);
		if (exe.current().getLabel() != label) {
			String msg = exe + "的指令(" + label + ")与(" + exe.current() + ")不匹配.";
			logger.warn(msg, new Exception());
			throw new InstructionNotMatchException(msg);
		}
	}

	/**
	 * For a node marked as sub flow, loads its flow through the CallSubFlow feature and adds it to
	 * flows by id, replacing any entry with the same id.
	 */
	private static void retrieveSubFlow(HashMap<String, FlowImpl> flows,
			VariableScopeImpl scope, ExecutionImpl exe) {
		if (scope instanceof NodeImpl) {
			NodeImpl node = (NodeImpl) scope;
			if (node.isSubflow()) {
				SubFlowLoader loader = ((CallSubFlow) node.getFeature("biz")).getSubFlow();
				FlowImpl subflow = (FlowImpl) loader.getFlow(exe);
				flows.put(subflow.getId(), subflow);
			}
		}
	}

	private static void restoreParent(Element e, FlowContextImpl ctx,
			ExecutionImpl exe) {
		// An empty attribute marks a root; otherwise the parent must already be in ctx or loading
		// fails.
		String parent = e.getAttribute("parent");
		if (parent.length() > 0) {
			exe.parent = ctx.getExecution(parent);
			if (exe.parent == null) {
				throw new RuntimeException("父执行对象(" + parent + ")不存在！");
			}
			exe.parent.addChildren(exe);
		}
	}

	private static void restoreEntryTransition(Element e, ExecutionImpl<?> exe) {
		exe.entryTransition = e.getAttribute("entryTransition");
		// getAttribute returns an empty string for a missing attribute, which saveEntryTransition
		// produces for null.
		if (exe.entryTransition.length() == 0) {
			exe.entryTransition = null;
		}
	}

	private static void restorePriorIds(Element e, ExecutionImpl<?> exe) {
		exe.priorIds = e.getAttribute("priorIds");
		// Same mapping as for entryTransition: an absent attribute reads as empty and becomes
		// null.
		if (exe.priorIds.length() == 0) {
			exe.priorIds = null;
		}
	}

	/**
	 * Resolves the def attribute within the data area's flow and fails if no element has that id.
	 */
	private static VariableScopeImpl<?> checkDef(Element e, DataAreaImpl dataArea) {
		FlowImpl flow = dataArea.getFlow();
		String defId = e.getAttribute("def");
		VariableScopeImpl<?> scope = (VariableScopeImpl<?>) flow.getElement(defId);
		if (scope == null) {
			throw new RuntimeException("对象(" + defId + ")定义不存在！");
		}
		return scope;
	}

	void toXml(Element e) {
		e.setAttribute("id", id);
		e.setAttribute("def", scope.getId());
		// The label of the current instruction is written rather than the address;
		// restoreInstruction converts it back.
		e.setAttribute("ip", String.valueOf(current().getLabel()));

		String parentId = (parent == null) ? "" : parent.getId();
		e.setAttribute("parent", parentId);

		saveRecovery(e);

		savePriorIds(e);

		saveEntryTransition(e);

		saveProperties(e);
	}

	/**
	 * A negative value such as -1 is written as is; otherwise the label at the recovery address is
	 * written.
	 */
	private void saveRecovery(Element e) {
		if (recovery < 0) {
			e.setAttribute("recovery", String.valueOf(recovery));
		} else {
			int label = this.getDefine().getInstruction(recovery).getLabel();
			e.setAttribute("recovery", String.valueOf(label));
		}
	}

	private void saveEntryTransition(Element e) {
		// Null values are left out, so restoring reads an empty string and maps it back to null.
		if (entryTransition != null) {
			e.setAttribute("entryTransition", entryTransition);
		}
	}

	private void savePriorIds(Element e) {
		if (priorIds != null)
			e.setAttribute("priorIds", priorIds);
	}

	/**
	 * 构造执行对象
	 */
	public ExecutionImpl(ExecutionImpl<?> parent, D scope, DataAreaImpl dataArea,
			ExecutionImpl<?> prior, String entryTransitionId) {
		// Compares by reference, so scope and data area must hold the same flow object.
		if (scope.getFlow() != dataArea.getFlow()) {
			throw new RuntimeException("流程定义不一致!");
		}
		FlowContextImpl ctx = dataArea.getContext();
		// setScope assigns the id first, so the data area, parent and context all see an execution
		// that already has one.
		setScope(scope, ctx);
		setDataArea(dataArea);
		setParent(parent);
		setPrior(prior, entryTransitionId);

		ctx.register(this);
	}

	public void setPrior(ExecutionImpl<?> prior, String entryTransitionId) {
		if (prior == null) {
			this.setPrior((String) null, entryTransitionId);
		} else {
			this.setPrior(prior.getId(), entryTransitionId);
		}
	}

	public void setPrior(String prior) {
		this.setPrior(prior, null);
	}

	/**
	 * Appends to a comma-separated id list without checking duplicates, e.g. "3" then
	 * setPrior("5") gives "3,5"; a null entryTransitionId keeps the current entry.
	 */
	public void setPrior(String prior, String entryTransitionId) {
		if (prior != null) {
			if (priorIds == null) {
				priorIds = prior;
			} else {
				priorIds = priorIds + "," + prior;
			}
		}

		if (entryTransitionId != null)
			this.entryTransition = entryTransitionId;
	}

	private void setScope(D scope, FlowContextImpl ctx) {
		this.scope = scope;
		// The context counter advances even when the synchronizer supplies the id; e.g. with no
		// synchronizer and count 7 the id is "7".
		int count = ctx.nextId();
		Synchronizer synchronizer = ctx.getFlow().getSynchronizer();
		if (synchronizer != null) {
			id = synchronizer.newId(scope);
		}
		if (id == null) {
			id = String.valueOf(count);
		}
	}

	private void setDataArea(DataAreaImpl dataArea) {
		this.dataArea = dataArea;
		dataArea.add(this);
	}

	private void setParent(ExecutionImpl<?> parent) {
		this.parent = parent;
		if (parent != null) {
			parent.addChildren(this);
		}
	}

	/**
	 * The list is created on the first child, so a childless execution holds null here.
	 */
	private void addChildren(ExecutionImpl<?> child) {
		if (children == null) {
			children = new ArrayList<ExecutionImpl<?>>();
		}
		children.add(child);
	}

	/**
	 * Removes this execution everywhere it is known and wakes the parent once its last child has
	 * ended.
	 */
	public void end() {
		dataArea.remove(this);
		FlowContextImpl ctx = dataArea.getContext();
		ctx.unregister(this);
		ArrayList<ExecutionImpl<?>> list = parent.children;
		list.remove(this);
		// With two children, the first end leaves one entry and pushes nothing; the second empties
		// the list and pushes the parent.
		if (list.size() == 0) {// 最后一个子执行对象结束后执行父对象
			ctx.push(parent);
		}

		// Marks the execution as ended for isClosed.
		ip = -1;
	}

	public String getEntryTransitionId() {
		return entryTransition;
	}

	public String getPriorExecutionIds() {
		return priorIds;
	}

	public int getIp() {
		return ip;
	}

	/**
	 * ip is -1 after end(). Otherwise the label at the saved recovery point is checked instead of
	 * the one at ip while interrupted, since ip then sits on a handler.
	 */
	public boolean isClosed() {
		if (ip < 0) {
			return true;
		} else {
			if (recovery < 0) {
				return getDefine().getInstruction(ip).getLabel() >= Instruction.COMPLETED;
			} else {
				return getDefine().getInstruction(recovery).getLabel() >= Instruction.COMPLETED;
			}
		}
	}

	/**
	 * Turns a label into an address; fails instead of leaving ip unchanged when no instruction
	 * label is at least label.
	 */
	public void seek(int label) {
		int address = this.getDefine().seekInstruction(label);
		if (address < 0) {
			throw new RuntimeException("从" + scope + "的指令序列中找不到索引不小于" + label
					+ "的指令！");
		}
		this.ip = address;
	}

	/**
	 * Unlike end, this never pushes the parent.
	 */
	public void dispose() {
		dataArea.remove(this);
		if (parent != null) {
			parent.children.remove(this);
		}
		getContext().unregister(this);
	}

	public String getId() {
		return id;
	}

	public D getDefine() {
		return scope;
	}

	public FlowContextImpl getContext() {
		return dataArea.getContext();
	}

	public ExecutionImpl<?> getParent() {
		return parent;
	}

	/**
	 * Callers get the shared empty list or a read-only view and cannot change the children.
	 */
	public List<ExecutionImpl<?>> getChildren() {
		if (children == null) {
			return (List<ExecutionImpl<?>>) Consts.EMPTY_LIST;
		} else {
			return Collections.unmodifiableList(children);
		}
	}

	public int getChildrenCount() {
		return children == null ? 0 : children.size();
	}

	public Object get(String var) {
		// An unknown name yields null here, while set resolves the name with retrieveVariable
		// instead.
		VariableImpl<?> v = scope.findVariable(var);
		return v == null ? null : dataArea.getAt(v);
	}

	public Object get(Variable<?> address) {
		return dataArea.getAt((VariableImpl) address);
	}

	public void set(String var, Object value) {
		VariableImpl<?> v = scope.retrieveVariable(var);
		dataArea.setAt(v, value);
	}

	public void set(Variable<?> address, Object value) {
		dataArea.setAt((VariableImpl) address, value);
	}

	@Override
	public DataAreaImpl getDataArea() {
		return dataArea;
	}

	@Override
	public String toString() {
		return getDefine().toString() + "(" + id + ")@" + dataArea.getId();
	}

	/**
	 * saveRecovery throws if a recovery point already exists, so a second failure before restoring
	 * cannot overwrite the first.
	 */
	public void bizFailed() {
		saveRecovery();
		seek(Instruction.ERROR_DELIVERING);
		getContext().enqueue(this); // 优先执行
	}

	/**
	 * Does nothing while interrupted, or when asked by the parent while append mode waits for
	 * prior siblings.
	 */
	public void suspend(boolean isFromParent) {
		if (this.isInterrupted()) {
			// 异常状态不能暂停
			return;
		}

		if (isFromParent && isNotStartAppend()) {
			return;
		}
		saveRecovery();
		seek(Instruction.SUSPENDED);
		FlowContextImpl ctx = getContext();
		// Queued ahead of other work, whereas bizFailed, terminate and ignoreBiz use enqueue.
		ctx.enqueueFirst(this); // 优先执行
	}

	public void suspend() {
		this.suspend(false);
	}

	/**
	 * True only if the $append$ property is "true" and ip is at the instruction labelled
	 * WAITING_FOR_PRIOR_SIBLINGS_BEFORE_CHILDREN_STARTED.
	 */
	private boolean isNotStartAppend() {
		// 自动往后加签不暂停
		boolean isNotStartAppend = false;
		boolean appendMode = "true".equals(this.getProperty("$append$"));
		Instruction instruction = scope.getInstruction(ip);
		boolean atWaitingForSiblings = instruction.getLabel() == NIS.WAITING_FOR_PRIOR_SIBLINGS_BEFORE_CHILDREN_STARTED
				.getLabel();
		if (appendMode && atWaitingForSiblings) {
			isNotStartAppend = true;
		}
		return isNotStartAppend;
	}

	/**
	 * An execution not yet past INSTANCE_CREATE ends at once; a started one runs the TERMINATED
	 * handler.
	 */
	public void terminate() {
		if (!this.isStarted()) { // 为处于开始活动之前，为避免不必要的处理，直接结束该执行对象
			this.end();
		} else {
			// Drops any saved recovery point, so terminate also works while suspended or failed.
			clearRecovery();
			seek(Instruction.TERMINATED);
			FlowContextImpl ctx = getContext();
			ctx.enqueue(this); // 优先执行
		}
	}

	/**
	 * Only one recovery point can exist at a time.
	 */
	private void saveRecovery() {
		if (recovery >= 0) {
			throw new RuntimeException("执行对象{" + this + "}不能重复保存恢复点。");
		}
		recovery = ip;
	}

	/**
	 * Throws via popRecovery when there is no recovery point; otherwise resumes at the saved
	 * address.
	 */
	public void restorRecovery() {
		ip = popRecovery();
		this.getContext().push(this);
	}

	/**
	 * Only when not interrupted and sitting on a Halt does it step past the Halt and schedule the
	 * execution.
	 */
	public void signal() {
		// 异常活动的中继节点
		if (recovery < 0 && current() instanceof Halt) {
			ip++;
			getContext().push(this);
		}
	}

	/**
	 * Looks at the instruction at ip, even while a recovery point is saved.
	 */
	@Override
	public boolean isBeforePartiallyCompleted() {
		return this.current().getLabel() <= NIS.HALT_BEFORE_PARTIAL_COMPLETED
				.getLabel();
	}

	/**
	 * Uses the recovery instruction while interrupted, since ip then points at a handler.
	 */
	@Override
	public boolean isStarted() {
		Instruction<?> i;
		if (recovery < 0) {
			i = this.current();
		} else {
			i = this.scope.getInstruction(this.recovery);
		}

		return i.getLabel() > NIS.INSTANCE_CREATE.getLabel();
	}

	/**
	 * The interrupted counterpart of signal: steps past a Halt only while a recovery point is
	 * saved.
	 */
	@Override
	public void resume() {
		if (isInterrupted() && current() instanceof Halt) {
			ip++;
			getContext().push(this);
		}
	}

	public boolean isInterrupted() {
		return recovery >= 0;
	}

	@Override
	public void reset(String var) {
		VariableImpl<?> v = this.getDefine().retrieveVariable(var);
		dataArea.reset(v);
	}

	public void clear(String var) {
		VariableImpl<?> v = this.getDefine().retrieveVariable(var);
		dataArea.clear(v);
	}

	public void clear(Variable<?> address) {
		dataArea.clear((VariableImpl) address);
	}

	public boolean isNull(String var) {
		VariableImpl<?> v = this.getDefine().retrieveVariable(var);
		return dataArea.isNull(v);
	}

	@Override
	public boolean isNull(Variable<?> address) {
		return dataArea.isNull((VariableImpl) address);
	}

	@Override
	public void reset(Variable<?> address) {
		dataArea.reset((VariableImpl) address);
	}

	public void clearRecovery() {
		recovery = -1;
	}

	private void checkRecovery() {
		if (recovery < 0) {
			throw new RuntimeException("没有恢复点！");
		}
	}

	/**
	 * Returns the saved address and clears it; fails if none is saved.
	 */
	public int popRecovery() {
		checkRecovery();
		int ip = recovery;
		recovery = -1;
		return ip;
	}

	public Instruction<?> current() {
		return scope.getInstruction(ip);
	}

	/**
	 * Runs one instruction and returns true when the caller should keep running this execution,
	 * false when it should stop.
	 */
	boolean execute() throws Exception {
		int next;
		// The local copy detects whether the instruction itself moved ip, e.g. by seek, suspend or
		// terminate.
		int ip = this.ip;
		Instruction i = scope.getInstruction(ip);
		next = -1;
		try {
			next = i.invoke(this);
		} catch (Exception error) {
			// Failures at labels of END and above, or while a recovery point is already
			// saved, propagate. Other failures divert into bizFailed, which saves ip as the
			// recovery point and records the error on the context.
			if (i.getLabel() >= Instruction.END) {
				throw error;
			} else {
				if (this.isInterrupted()) {
					throw error;
				} else {
					this.bizFailed();
					this.getContext().setError(error);
				}
			}
		}

		// After a swallowed failure, bizFailed has already moved ip, so this branch stops the run.
		if (ip != this.ip) { // 循环状态(Seek, Suspend, Terminate, Abort)
			return false;
		} else {
			// With ip 4, a result of 1 moves to 5 and continues; 0 stops; any other value, e.g.
			// 37, is a label passed to seek, so labels 0 and 1 cannot be jump targets.
			switch (next) {
				case 0 : // return;
					return false;
				case 1 :
					this.ip++; // 继续推进
					return true;
				default : // 绝对转向
					seek(next); // next为结转表达式
					return true;
			}
		}
	}

	/**
	 * Fails if the flow has no node with that id before handing off to Utils.transit.
	 */
	public void activate(String nodeId) {
		NodeImpl target = getDefine().getFlow().getNode(nodeId);
		if (target == null) {
			throw new RuntimeException("节点{" + nodeId + "}不存在！");
		}
		Utils.transit(this, target);
	}

	/**
	 * Refused while interrupted; otherwise jumps straight to CHILDREN_SYNCING, skipping the
	 * instructions in between.
	 */
	public void ignoreBiz() {
		if (this.isInterrupted()) {
			throw new RuntimeException("执行对象被中断，不能强制完成。");
		}
		seek(Instruction.CHILDREN_SYNCING);
		this.getContext().enqueue(this); // 优先执行
	}
};
