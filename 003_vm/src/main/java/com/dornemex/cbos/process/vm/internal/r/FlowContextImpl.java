/*
 * Holds the runtime state of one flow run and converts it to and from an XML document. That state
 * is the pending executions, the id counter, the run flags, the root data area and the
 * breakpoints. Executions register themselves by id, and the one without a parent becomes the
 * root; lookups, restore and breakpoints all go through that id map. Pending work waits in a
 * first-in-first-out queue and a last-in-first-out stack, and pop drains the queue before the
 * stack. Signal, terminate, suspend and resume change an execution's state, then start
 * ControllerImpl only when setRunning reports that the context was not already running.
 */
package com.dornemex.cbos.process.vm.internal.r;

import com.dornemex.cbos.process.vm.internal.i.common.Halt;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableScopeImpl;
import com.dornemex.cbos.process.vm.internal.r.mode.ModeImpl;
import com.dornemex.cbos.process.vm.internal.t.a.Error_;
import com.dornemex.cbos.process.vm.model.Event;
import com.dornemex.cbos.process.vm.model.Node;
import com.dornemex.cbos.process.vm.runtime.EnactmentService;
import com.dornemex.cbos.process.vm.runtime.Execution;
import com.dornemex.cbos.process.vm.runtime.FlowContext;
import com.dornemex.cbos.process.vm.runtime.Profile;
import com.dornemex.cbos.process.vm.utils.XmlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 流程的运行上下文。本类非线程安全，不要将同一个流程的运行上下文对象被多个线程同时使用。
 * 
 */
public class FlowContextImpl extends PropertyContainerImpl implements FlowContext {

	private FlowImpl flow;
	/**
	 * Next id handed out by nextId; it is saved in the XML so a restored context keeps numbering
	 * where it stopped.
	 */
	private int counter = 0;
	private boolean running = false;
	private boolean started = false;
	private boolean closed = false;
	/**
	 * Every registered execution keyed by its id; only register adds to it and only unregister
	 * removes from it.
	 */
	private HashMap<String, ExecutionImpl<?>> executions = new HashMap<String, ExecutionImpl<?>>();
	/**
	 * Served first, from the front, in the order executions were added.
	 */
	private LinkedList<ExecutionImpl<?>> executionQueue = new LinkedList<ExecutionImpl<?>>();
	/**
	 * Served only when the queue is empty, always from the end added last.
	 */
	private LinkedList<ExecutionImpl<?>> executionStack = new LinkedList<ExecutionImpl<?>>();

	private DataAreaImpl rootDataArea;
	private ExecutionImpl<NodeImpl> rootExecution;

	/**
	 * The execution most recently taken by pop; setStopped can put it back at the head of the
	 * queue.
	 */
	private ExecutionImpl<?> lastExecution;

	private Profile profile = Profile.NONE;

	private Exception error;

	private FlowContextImpl() {
	}
	
	/** 从xml中解析出上下文对象。 */
	public static FlowContextImpl fromXml(FlowImpl flow, Document document) {
		// Lookup of flows by id handed to the data area restore; it holds only the flow being
		// restored.
		final HashMap<String, FlowImpl> flows = new HashMap<String, FlowImpl>();
		flows.put(flow.getId(), flow);
		
		FlowContextImpl ctx = new FlowContextImpl();
		Element root = document.getDocumentElement();
		ctx.flow = flow;
		ctx.counter = Integer.parseInt(root.getAttribute("counter"));
		ctx.running = Boolean.valueOf(root.getAttribute("running"));
		ctx.started = Boolean.valueOf(root.getAttribute("started"));
		ctx.closed = Boolean.valueOf(root.getAttribute("closed"));
		ctx.profile = Profile.valueOf(root.getAttribute("profile"));
		ctx.error = (Exception) Error_.toError(root.getAttribute("error"));
		ctx.restoreProperties(root);
		
		// Later steps look ids up in the executions map, so they find only executions registered
		// by the time the data area has been rebuilt.
		restoreRootDataArea(flows, ctx, root);
		restoreLastExecution(ctx, root);
		restoreExecutionStack(ctx, root);
		restoreExecutionQueue(ctx, root);
		
		return ctx;
	}

	private static void restoreExecutionQueue(FlowContextImpl ctx, Element root) {
		String ids = root.getAttribute("execution-queue");
		if (ids != null && ids.length() > 0) {
			// Ids are comma-joined in queue order; an id with no registered execution is dropped,
			// so the restored queue can be shorter than the saved one.
			for (String id : ids.split(",")) {
				ExecutionImpl e = ctx.getExecution(id);
				if(e != null) {
					ctx.executionQueue.add(e);
				}
			}
		}
	}

	private static void restoreExecutionStack(FlowContextImpl ctx, Element root) {
		String ids = root.getAttribute("execution-stack");
		if (ids != null && ids.length() > 0) {
			// Same format as the queue; the first id ends up at the bottom of the stack, since
			// push adds at the end and pop removes from the end.
			for (String id : ids.split(",")) {
				ExecutionImpl e = ctx.getExecution(id);
				if(e != null) {
					ctx.executionStack.add(e);
				}
			}
		}
	}

	private static void restoreLastExecution(FlowContextImpl ctx, Element root) {
		String id = root.getAttribute("last-execution");
		// An id with no registered execution leaves lastExecution null.
		ctx.lastExecution = ctx.getExecution(id);
	}

	private static void restoreRootDataArea(final HashMap<String, FlowImpl> flows, FlowContextImpl ctx, Element root) {
		NodeList nodes = root.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element) {
				Element e = (Element) nodes.item(i);
				// Only the first data-area child is read; any later one is ignored.
				if (e.getNodeName().equals("data-area")) {
					ctx.rootDataArea = DataAreaImpl.fromXml(flows, ctx, e, null);
					break;
				}
			}
		}
		if (ctx.rootDataArea == null) {
			throw new RuntimeException("根数据区不存在！");
		}
		
		// rootExecution is set only when register sees an execution without a parent, so this
		// fails unless such an execution was registered while the data area was restored.
		if (ctx.rootExecution == null) {
			throw new RuntimeException("根执行对象不存在！");
		}
	}

	/** 将当前上下文的所有信息转换成xml文档。 */
	@Override
	public Document toXml() {
		Document doc = XmlUtil.parse("<context />");
		Element root = doc.getDocumentElement();
		// Booleans are written as "true" or "false", which Boolean.valueOf reads back.
		root.setAttribute("counter", String.valueOf(counter));
		root.setAttribute("running", String.valueOf(running));
		root.setAttribute("started", String.valueOf(started));
		root.setAttribute("closed", String.valueOf(closed));
		root.setAttribute("profile", profile.name());
		root.setAttribute("error", Error_.toString(error));
		
		saveDataAreas(doc, root);		
		saveProperties(root);
		saveLastExecution(root);
		saveExecutionQueue(root);
		saveExecutionStack(root);
		
		return doc;
	}

	private void saveDataAreas(Document doc, Element root) {
		// 保存根数据区
		Element dataArea = doc.createElement("data-area");
		root.appendChild(dataArea);
		rootDataArea.toXml(dataArea);
	}

	private void saveLastExecution(Element root) {
		if (lastExecution != null) {
			root.setAttribute("last-execution", lastExecution.getId());
		}
	}

	private void saveExecutionStack(Element root) {
		// Ids are joined bottom first with commas; an empty stack writes an empty attribute, which
		// restore skips.
		StringBuilder sb = new StringBuilder();
		for (ExecutionImpl<?> e : executionStack) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(e.getId());
		}
		root.setAttribute("execution-stack", sb.toString());
	}

	private void saveExecutionQueue(Element root) {
		StringBuilder sb = new StringBuilder();
		for (ExecutionImpl<?> e : executionQueue) {
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(e.getId());
		}
		root.setAttribute("execution-queue", sb.toString());
	}

	/** 创建一个运行上下文，传入待运行的流程对象。 */
	public FlowContextImpl(FlowImpl flow) {
		this.flow = flow;

		rootDataArea = new DataAreaImpl(this);
		// 根执行对象在构造时自行登记到本上下文中
		new ExecutionImpl<NodeImpl>(null, flow.getRoot(), rootDataArea, null, null);
	}

	public void assignInput(Object... input) {
		List<VariableImpl<FlowImpl>> variables = flow.getInputVariables();
		// Values bind by position, so input[0] goes to the first input variable and the counts
		// must be equal.
		if (variables.size() != input.length) {
			throw new RuntimeException("参数个数不匹配!");
		}
		
		for (int i = 0; i < input.length; i++) {
			VariableImpl<?> v = variables.get(i);
			rootDataArea.clear(v);
			rootDataArea.innerSetAt(v, input[i]);
		}
	}

	public void setStopped(boolean stoppedOnly) {
		// Unless only stopping, while still running the execution last popped goes back to the
		// front of the queue, so the next pop returns it again; stoppedOnly just clears the
		// running flag.
		if(!stoppedOnly && isRunning()) {
			executionQueue.addFirst(lastExecution);
		}

		running = false;
	}

	/** 把一个执行单元推入堆栈或队列中。 */
	public void push(ExecutionImpl<?> e) {
		// The priority of the execution's definition decides where it waits; only STACK and QUEUE
		// are accepted.
		switch (e.getDefine().getPriority()) {
		case STACK:
			executionStack.addLast(e);
			break;
		case QUEUE:
			executionQueue.addLast(e);
			break;
		default:
			throw new RuntimeException("不可能执行到这一行！");
		}
	}

	/** 把一个执行单元压入队列中。<p><b>注意：一般不建议使用本方法，除非你知道你在做什么，并清楚知道本方法的用途。</b> */
	public void enqueue(ExecutionImpl<?> e) {
		executionQueue.addLast(e);
	}

	/** 把一个执行单元压入队列开头。<p><b>注意：一般不建议使用本方法，除非你知道你在做什么，并清楚知道本方法的用途。</b> */
	public void enqueueFirst(ExecutionImpl<?> e) {
		executionQueue.addFirst(e);
	}

	/** 获取根数据区对象。 */
	public DataAreaImpl getRootDataArea() {
		return rootDataArea;
	}
	
	/** 获取根执行对象。 */
	@Override
	public ExecutionImpl<NodeImpl> getRootExecution() {
		return rootExecution;
	}

	/** 从堆栈或队列中推出一个执行单元。 */
	ExecutionImpl<?> pop() {
		ExecutionImpl<?> e;

		// The queue wins: with queue [a, b] and stack [c, d], successive pops return a, b, d, c,
		// then null. An empty pop leaves lastExecution as it was.
		if (executionQueue.size() > 0) {
			lastExecution = executionQueue.removeFirst();
			e = lastExecution;
		} else if (executionStack.size() > 0) {
			lastExecution = executionStack.removeLast();
			e = lastExecution;
		} else {
			e = null;
		}

		return e;
	}

	/** 获取当前控制堆栈大小。 */
	public int stackSize() {
		return executionStack.size();
	}

	/** 返回最后执行的执行对象。 */
	public ExecutionImpl<?> getLastExecution() {
		return lastExecution;
	}

	/** 获取用于标识实例对象用的唯一ID值。 */
	public int nextId() {
		// Post-increment, so a new context hands out 0, 1, 2 and so on.
		return counter++;
	}

	@Override
	public void setProfile(Profile profile) {
		this.profile = profile;
	}

	@Override
	public Profile getProfile() {
		return profile;
	}

	/** 把执行对象登记到运行环境中，便于以后用Id进行访问。 */
	void register(ExecutionImpl<?> e) {
		checkAndSetRootExecution(e);
		executions.put(e.getId(), e);
	}

	private void checkAndSetRootExecution(ExecutionImpl<?> e) {
		// The first registered execution without a parent becomes root, and the constructor
		// registers one; any further parentless execution throws.
		if (e.getParent() == null) {
			if (rootExecution != null) {
				throw new RuntimeException("根执行对象已存在！");
			}
			
			rootExecution = (ExecutionImpl<NodeImpl>)e;
		}
	}

	/** 撤消在环境中对对象的登记，将不能用Id进行访问。 */
	void unregister(ExecutionImpl<?> e) {
		executions.remove(e.getId());
	}

	/** 根据执行对象标识获取执行对象。 */
	@Override
	public ExecutionImpl<?> getExecution(String id) {
		return executions.get(id);
	}

	/** 根据执行对象标识获取节点执行对象。 */
	public ExecutionImpl<NodeImpl> getNodeExecution(String id) {
		// Throws instead of returning null, both for an unknown id and for an execution whose
		// definition is not a NodeImpl.
		ExecutionImpl<?> e = executions.get(id);

		if (e == null) {
			throw new RuntimeException("执行对象{" + id + "}不存在！");
		}
		
		Object def = e.getDefine();
		if (def instanceof NodeImpl) {
			return (ExecutionImpl<NodeImpl>)e;
		}

		throw new RuntimeException("{" + e + "}不是节点执行对象！");
	}
	
	/** 根据模型标识获取对应的执行对象列表。 */
	public List<ExecutionImpl<?>> getExecutions(String defId) {
		List<ExecutionImpl<?>> list = new ArrayList<ExecutionImpl<?>>();

		// Linear scan over every registered execution, comparing definition ids; an empty list
		// means no match.
		for(ExecutionImpl<?> e : executions.values()) {
			if(e.getDefine().getId().equals(defId)) {
				list.add(e);
			}
		}
		
		return list;
	}
	
	/** 获取执行对象总数。 */
	public int getExecutionCount() {
		return executions.size();
	}
	
	@Override
	public FlowImpl getFlow() {
		return flow;
	}
	
	@Override
	public boolean isClosed() {
		return closed;
	}

	public void setClosed() {
		this.closed = true;
	}
	
	@Override
	public boolean isStarted() {
		return started;
	}

	/** 判断当前上下文是否在执行中。 */
	@Override
	public boolean isRunning() {
		return running;
	}

	/** 运行流程。
	 * @param args 输入参数
	 * @throws Exception 
	 */
	@Override
	public void execute(Object... args) throws Exception {
		// Any pending execution in the queue or stack counts as interrupted, so execute only
		// starts a context that is idle with nothing pending.
		if (isInterrupted() || isRunning()) {
			throw new RuntimeException("流程当前正在执行中，或上次执行被中止，禁止调用本方法。");
		}

		ModeImpl.getModeImpl(flow).start(this, args);
	}

	public void setStarted() throws Exception {
		if(started) {
			throw new Exception("已启动。");
		}
		// Unlike setRunning, a second start throws instead of returning quietly.
		started = true;
		running = true;
	}

	/** 将常规状态设置到运行状态。
	 * @return 调用本方法前是否为常规状态。
	 */
	public boolean setRunning() {
		// Returns true only on a change from not running to running, and it also reopens a closed
		// context. Callers start ControllerImpl.execute only on true, so a call made while running
		// does not start the controller a second time.
		if(running) {
			return false;
		}
		
		running = true;
		closed = false;
		started = true;
		return true;
	}

	/** 唤醒正在等待中的流程节点。
	 * @param executionId 待唤醒的等待节点的唯一标识。
	 */
	@Override
	public void signal(String executionId) throws Exception {
		if(isClosed())throw new RuntimeException("流程已关闭，禁止唤醒！");
		
		ExecutionImpl<?> e = getExecution(executionId);
		e.signal();
		
		if(setRunning()) {
			ControllerImpl.execute(this);
		}
	}

	@Override
	public void terminate() throws Exception{
		if(isClosed())throw new RuntimeException("流程已关闭，禁止终止！");
		
		rootExecution.terminate();
		
		if(setRunning()) {
			ControllerImpl.execute(this);
		}
	}

	/** 挂起流程。
	 * @throws Exception 
	 */
	@Override
	public void suspend() throws Exception {
		if(isClosed())throw new RuntimeException("流程已关闭，禁止挂起！");
		
		rootExecution.suspend();
		
		if(setRunning()) {
			ControllerImpl.execute(this);
		}
	}

	/** 唤醒流程执行。
	 * @throws Exception 
	 */
	@Override
	public void resume() throws Exception {
		if(isClosed())throw new RuntimeException("流程已关闭，禁止唤醒！");
		
		// The root is resumed only when its current instruction is a Halt; otherwise this call
		// just restarts the controller if the context was idle.
		if(rootExecution.current() instanceof Halt) {
			rootExecution.resume();
		}
		
		if(setRunning()) {
			ControllerImpl.execute(this);
		}
	}
	
	/** 获取结束时的输出对象。
	 * @return 输出对象。
	 */
	@Override
	public List<?> getOutput() {
		// Before close this returns null rather than an empty list; afterwards values follow the
		// order of the flow's output variables.
		if(!closed) {
			return null;
		}

		List<VariableImpl<FlowImpl>> variables = flow.getOutputVariables();
		List<Object> output = new ArrayList<Object>(variables.size());
		for(int i = 0; i < variables.size(); i++) {
			output.add(rootDataArea.getAt(variables.get(i)));
		}
		
		return output;
	}

	/** 获取当前上下文的ID计数器值。 */
	@Override
	public int getCounter() {
		return counter;
	}

	@Override
	public EnactmentService getService() {
		// A new service wrapper is built on each call.
		return new EnactmentServiceImpl(this);
	}

	@Override
	public void addInterrupt(String nodeId, Event<Node> e) {
		// A node's breakpoints are kept as a set of instruction indexes, stored as strings, in a
		// saved property under "<nodeId>_BREAK_POINTS". getProperty returns the stored set itself,
		// so adding to it updates the property in place, and the set is written with the context
		// and restored as a set.
		final String KEY = nodeId + "_" + BREAK_POINTS;
		HashSet<String> breakPoints = (HashSet<String>) getProperty(KEY);
		if(breakPoints == null) {
			breakPoints = new HashSet<String>();
			setProperty(KEY, breakPoints);
		}
		
		// The event's base address is turned into an instruction index; index 7, for example, is
		// stored as "7".
		int i = flow.getNode(nodeId).seekInstruction(e.getBaseAddress());
		breakPoints.add(String.valueOf(i));
	}
	
	public boolean existsInterrupt(VariableScopeImpl<?> scope, int index) {
		// The key is built from the scope id, so it matches breakpoints added under a node id
		// equal to that scope's id.
		final String KEY = scope.getId() + "_" + BREAK_POINTS;
		HashSet<String> breakPoints = (HashSet<String>) getProperty(KEY);
		if(breakPoints != null) {
			return breakPoints.contains(String.valueOf(index));
		}
		
		return false;
	}
	
	private static final String BREAK_POINTS = "BREAK_POINTS";
	@Override
	public void removeInterrupt(String nodeId, Event<Node> e) {
		final String KEY = nodeId + "_" + BREAK_POINTS;
		HashSet<String> breakPoints = (HashSet<String>) getProperty(KEY);
		if(breakPoints != null) {
			int i = flow.getNode(nodeId).seekInstruction(e.getBaseAddress());
			breakPoints.remove(String.valueOf(i));
			if(breakPoints.size() == 0) {
				// A null value removes the key, so a node with no breakpoints left keeps no empty
				// set in the saved properties.
				setProperty(KEY, (String)null);
			}
		}
	}

	@Override
	public boolean isInterrupted() {
		return executionQueue.size() + executionStack.size() > 0;
	}
	
	public void setError(Exception error) {
		this.error = error;
	}
	
	@Override
	public Exception getError() {
		return error;
	}
	
	@Override
	public void resume(String executionId) throws Exception {
		if(isClosed())throw new RuntimeException("流程已关闭，禁止唤醒！");
		
		// Resumes the named execution directly, without the Halt check that resume() applies to
		// the root.
		Execution<?> e = getExecution(executionId);
		e.resume();
		
		if(setRunning()) {
			ControllerImpl.execute(this);
		}
	}
}
