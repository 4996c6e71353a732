/*
 * Holds the runtime variable values of one flow instance and the tree of subflow data areas
 * beneath it. Values sit in an array indexed by variable address. Singleton variables are
 * redirected to the root area or to the nearest subflow area, so nested areas share one slot for
 * them. An area tracks the executions hosted on it; when the last one is removed, the host node's
 * output is triggered and the area detaches from its parent. The whole tree can be saved to XML
 * elements and rebuilt from them.
 */
package com.dornemex.cbos.process.vm.internal.r;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.internal.m.FlowImpl;
import com.dornemex.cbos.process.vm.internal.m.NodeImpl;
import com.dornemex.cbos.process.vm.internal.m.VariableImpl;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.runtime.DataArea;
import com.dornemex.cbos.process.vm.utils.XmlUtil;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 流程运行时数据域。<p>
 * 流程变量的值按变量下标以Object方式存入一个数组中。
 *
 */
public final class DataAreaImpl extends PropertyContainerImpl implements DataArea {
	
	private String id;
	private DataAreaImpl parent; // 父级数据域
	private FlowImpl flow; // 对应的流程定义。
	private FlowContextImpl ctx;
	
	private ExecutionImpl<NodeImpl> host; // 对应的执行对象。
	
	// 流程变量值数组，按变量下标存放
	private Object[] values;
	
	// 该数据域上挂着的执行对象。全部移除后将通知Output节点输出数据
	private LinkedList<ExecutionImpl<?>> executions = new LinkedList<ExecutionImpl<?>>();
	
	/**
	 * Created lazily. It stays null until a first child is attached or restored, which is why
	 * getChildren and hasSubDataAreas check for null.
	 */
	private ArrayList<DataAreaImpl> children;
	
	private DataAreaImpl() {}

	/**
	 * Rebuilds an area recursively. Host, executions, values, children and properties are restored
	 * in that order, so this area's own executions are already rebuilt before any child area looks
	 * up its host id.
	 */
	static DataAreaImpl fromXml(HashMap<String, FlowImpl> flows, FlowContextImpl ctx, Element e, DataAreaImpl parent) {
		FlowImpl flow = flows.get(e.getAttribute("flow"));
		if (flow == null) {
			throw new RuntimeException("流程定义不存在！");
		}
		
		DataAreaImpl da = new DataAreaImpl();
		da.id = e.getAttribute("id");
		da.parent = parent;
		da.flow = flow;
		da.ctx = ctx;
		
		restoreHost(ctx, e, da);
		
		restoreExecutions(flows, ctx, e, da);
		
		restoreValues(ctx, e, flow, da);
		
		restoreChildren(flows, ctx, e, da);
		
		da.restoreProperties(e);
		
		return da;
	}
	
	private static void restoreChildren(HashMap<String, FlowImpl> flows, FlowContextImpl ctx, Element e, DataAreaImpl da) {
		Element container = XmlUtil.getChild(e, "children");
		if (container == null) {
			return;
		}
		Collection<Element> children = XmlUtil.getChildren(container, "data-area");
		if (children.size() == 0) {
			return;
		}
		// An empty children container leaves children null, the same state as an area that never
		// had a child.
		da.children = new ArrayList<DataAreaImpl>();
		for (Element child : children) {
			DataAreaImpl c = fromXml(flows, ctx, child, da);
			da.children.add(c);
		}
	}
	
	private static void restoreValues(FlowContextImpl ctx, Element e, FlowImpl flow, DataAreaImpl da) {
		int count = flow.variableCount();
		da.values = new Object[count];
		
		Element container = XmlUtil.getChild(e, "values");
		Collection<Element> values = XmlUtil.getChildren(container, "value");
		// Every variable slot has to have a matching value element, transient ones included,
		// because saveValues writes one element per slot.
		if (da.values.length != values.size()) {
			throw new RuntimeException("流程变量值个数不匹配！");
		}
		int i = 0;
		// The i-th value element belongs to variable i. Slots of transient types stay null even
		// though their element is present.
		for (Element v : values) {
			DataType type = flow.getVariable(i).getType();
			if (!type.isTransient()) {
				da.values[i] = type.fromXml(v, ctx);
			}
			i++;
		}
	}
	
	private static void restoreExecutions(HashMap<String, FlowImpl> flows, FlowContextImpl ctx, Element e, DataAreaImpl da) {
		Element container = XmlUtil.getChild(e, "executions");
		if (null != container) {
			Collection<Element> executions = XmlUtil.getChildren(container, "execution");
			for (Element execution : executions) {
				da.executions.add(ExecutionImpl.fromXml(flows, execution, ctx, da));
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	private static void restoreHost(FlowContextImpl ctx, Element e, DataAreaImpl da) {
		// An empty host attribute stands for a top-flow area, matching the empty string that toXml
		// writes when host is null.
		String host = e.getAttribute("host");
		if (host.length() != 0) {
			da.host = (ExecutionImpl<NodeImpl>) ctx.getExecution(host);
			if (da.host == null) {
				throw new RuntimeException("执行对象(" + host + ")不存在！");
			}
		}
	}
	
	/**
	 * 将数据域的状态保存到指定元素。
	 * @param e
	 */
	void toXml(Element e) {
		// Child elements are written as values, executions, children and properties, mirroring
		// what fromXml reads back.
		e.setAttribute("id", id);
		e.setAttribute("host", host == null ? "" : host.getId());
		e.setAttribute("flow", flow.getId());
		e.setAttribute("crc", flow.getCrc());
		
		saveValues(e);
		saveExecutions(e);
		saveChildren(e);
		saveProperties(e);
	}
	
	private void saveExecutions(Element e) {
		// When there are no executions the container element is left out, and restoreExecutions
		// accepts its absence.
		if (this.executions.size() == 0) {
			return;
		}
		Document doc = e.getOwnerDocument();
		Element executions = doc.createElement("executions");
		e.appendChild(executions);
		for (ExecutionImpl<?> d : this.executions) {
			Element execution = doc.createElement("execution");
			executions.appendChild(execution);
			d.toXml(execution);
		}
	}
	
	private void saveChildren(Element e) {
		// An empty but non-null children list still writes an empty container. On restore that
		// container leaves children null.
		if (this.children != null) {
			Document doc = e.getOwnerDocument();
			Element children = doc.createElement("children");
			e.appendChild(children);
			for (DataAreaImpl d : this.children) {
				Element dataArea = doc.createElement("data-area");
				children.appendChild(dataArea);
				d.toXml(dataArea);
			}
		}
	}
	
	private void saveValues(Element e) {
		Document doc = e.getOwnerDocument();
		Element values = doc.createElement("values");
		e.appendChild(values);
		
		// One value element is written per slot even for transient types, which keeps the count
		// check in restoreValues satisfied.
		for (int i = 0; i < this.values.length; i++) {
			Element value = doc.createElement("value");
			values.appendChild(value);
			DataType type = flow.getVariable(i).getType();
			if (!type.isTransient()) {
				type.toXml(value, this.values[i]);
			}
		}
	}

	/**
	 * 创建Top-Flow的流程数据域。
	 * @param ctx
	 */
	public DataAreaImpl(FlowContextImpl ctx) {
		// Top-flow area, with no host and no parent.
		this(ctx, ctx.getFlow(), null);
	}
	
	void add(ExecutionImpl<?> e) {
		this.executions.add(e);
	}
	
	/**
	 * 创建子流程数据域。
	 * @param host 宿主执行对象
	 * @param flow
	 * @param input_a
	 * @param input_v
	 */
	public DataAreaImpl(ExecutionImpl<NodeImpl> host, FlowImpl flow, int[] input_a, Object[] input_v) {
		this(host.getContext(), flow, host);
		// input_a holds target variable addresses and input_v holds the value at the same
		// position. For example, {2,5} with {x,y} sets values[2]=x and values[5]=y. These are
		// direct array writes, with no narrow call and no variable event.
		for (int i = 0; i < input_a.length; i++) {
			int v = input_a[i];
			this.values[v] = input_v[i];
		}
		this.parent = host.getDataArea();
		// The new area registers itself in its parent's children, creating that list on first use.
		if (parent.children == null) {
			parent.children = new ArrayList<DataAreaImpl>();
		}
		parent.children.add(this);
	}
	
	void remove(ExecutionImpl<?> e) {
		executions.remove(e);
		// Removing the last hosted execution makes the host node's output read this area, then
		// unlinks the area from its parent and drops the host.
		if (executions.size() == 0) {
			getHost().getDefine().getOutput().output(this);
			this.parent.children.remove(this);
			this.host = null;
		}
	}

	/**
	 * 所有关联执行对象数量
	 * @return
	 */
	public int getExecutionCount() {
		return executions.size();
	}
	
	/**
	 * 指定流程变量是否为空值。
	 * @param v 流程内变量
	 * @return
	 */
	public boolean isNull(VariableImpl<?> v) {
		Object o = getDataArea(v).values[v.getAddress()];
		return v.getType().isNull(o);
	}
	
	public FlowContextImpl getContext() {
		return ctx;
	}

	/**
	 * 该数据域对应的流程定义。
	 * @return
	 */
	public FlowImpl getFlow() {
		return flow;
	}
	
	/**
	 * Singleton variables are left unset when the host node is not a subflow, because getDataArea
	 * sends those variables to the root or an enclosing subflow area, which holds their values.
	 * All other variables get their initial value through reset.
	 */
	private DataAreaImpl(FlowContextImpl ctx, FlowImpl flow, ExecutionImpl<NodeImpl> host) {
		this.host = host;
		this.flow = flow;
		this.ctx = ctx;
		this.id = String.valueOf(ctx.nextId());
		int count = flow.variableCount();
		this.values = new Object[count];
		for (int i = 0; i < count; i++) {
			@SuppressWarnings("rawtypes")
			VariableImpl v = flow.getVariable(i);
			if (v.isSingleton() && host != null && !host.getDefine().isSubflow()) {
				continue;
			} else {
				reset(v);
			}
		}
	}
	
	/**
	 * 返回数据域标识。
	 * @return
	 */
	public String getId() {
		return id;
	}
	
	public ExecutionImpl<NodeImpl> getHost() {
		// With no host, the context's root execution is used and cached.
		if (host == null) { // 可能动态修改了Top-Flow，在FlowContextImpl设置
			this.host = ctx.getRootExecution();
		}
		return this.host;
	}
	
	/**
	 * 取指定流程变量的值。
	 * @param v 流程内变量
	 * @return
	 */
	public Object getAt(VariableImpl<?> v) {
		Object value = innerGet(v);
		// The stored value is passed through the type's wrap before it is returned.
		return v.getType().wrap(value);
	}
	
	/**
	 * 返回集合类型的流程变量。
	 * @param var 变量名
	 * @return
	 */
	public Collection<?> getCollection(String var) {
		VariableImpl<?> v = getHost().getDefine().retrieveVariable(var);
		return getCollection(v);
	}
	
	/**
	 * 返回集合类型的流程变量。<br>
	 * 如果该变量是原子类型，将抛出异常。
	 * @param address 流程内变量
	 * @return
	 */
	public Collection<?> getCollection(Variable<?> address) {
		VariableImpl<?> v = (VariableImpl<?>)address;
		DataType type = v.getType();
		// Only types that accept multiple values can be turned into a collection. Atomic types
		// throw.
		if (!type.acceptMultiValue()) {
			throw new RuntimeException("流程变量(" + v + ")是原子类型。");
		}
		Object value = innerGet(v);
		return type.toCollection(value);
	}
	
	@SuppressWarnings("rawtypes")
	private Object innerGet(VariableImpl v) {
		return getDataArea(v).values[v.getAddress()];
	}
	
	// 非单例变量直接取当前数据域，
	// 否则，取根数据域或自己所属的子流程数据域。
	@SuppressWarnings("rawtypes")
	private DataAreaImpl getDataArea(VariableImpl v) {
		// Non-singleton variables, and any area without a host, resolve to this area.
		if (!v.isSingleton()) {
			return this;
		}
		if (host == null) {
			return this;
		}
		DataAreaImpl root = getRoot();
		// Within the root flow's own definition, singletons resolve to the root area. Otherwise
		// the loop climbs parents until it reaches an area whose host node is a subflow.
		if (flow == root.flow) {
			return root;
		} else {
			DataAreaImpl x = this;
			while (!x.host.getDefine().isSubflow()) {
				x = x.parent;
			}
			return x;
		}
	}
	
	// 内部赋值，不触发变量事件。
	@SuppressWarnings({ "unchecked", "rawtypes" })
	void innerSetAt(VariableImpl v, Object value) {
		DataAreaImpl da = getDataArea(v);
		int address = v.getAddress();
		Object original = da.values[address];
		// The new value goes through narrow together with the value currently stored, so the
		// variable's type decides the value that is kept.
		da.values[address] = v.getType().narrow(original, value);
	}
	
	/**
	 * 清空指定流程变量的值。
	 * @param v 流程内变量
	 */
	public void clear(VariableImpl<?> v) {
		getDataArea(v).values[v.getAddress()] = null;
	}
	
	/**
	 * 初始化指定流程变量的值。
	 * @param v 流程内变量
	 */
	public void reset(VariableImpl<?> v) {
		// Clearing first means narrow always starts from null when the initial value is applied.
		clear(v);
		Object init = v.getInitValue();
		if (init == null) {
			return;
		}
		Class<?> clazz = init.getClass();
		// For an array initial value, each element is passed to innerSetAt in turn, in index
		// order.
		if (!clazz.isArray()) {
			innerSetAt(v, init);
		} else {
			int len = Array.getLength(init);
			for (int i = 0; i < len; i++) {
				Object o = Array.get(init, i);
				innerSetAt(v, o);
			}
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void fireEvent(VariableImpl v) {
		// An event fires only for variables that carry instructions. The new execution is pushed
		// onto the context and run later by the controller's pop loop.
		if (v.getInstructionCount() > 0) {
			ExecutionImpl<?> e = new ExecutionImpl(this.getHost(), v, this, null, null);
			ctx.push(e);
		}
	}
	
	/**
	 * 设置指定流程变量的值。
	 * @param v 流程内变量
	 * @param value 指定值
	 */
	public void setAt(VariableImpl<?> v, Object value) {
		// Unlike innerSetAt, this also raises the variable's event.
		innerSetAt(v, value);
		
		fireEvent(v); // 变量上有指令时，创建执行对象入栈
	}
	
	/**
	 * 返回父级数据域。<br>
	 * 只有子流程对象才有父级数据域。<br>
	 * Top-flow没有父级数据域。
	 * @return
	 */
	public DataAreaImpl getParent() {
		return parent;
	}
	
	/**
	 * 返回子级数据域（只读）。
	 * @return 子流程关联的数据域集合
	 */
	@SuppressWarnings("unchecked")
	public List<DataAreaImpl> getChildren() {
		if (children != null) {
			// Callers get a read-only view. When there are no children, a shared empty list is
			// returned.
			return Collections.unmodifiableList(children);
		}
		return (List<DataAreaImpl>) Consts.EMPTY_LIST;
	}
	
	/**
	 * 是否存在子级数据域。<br>
	 * @return
	 */
	public boolean hasSubDataAreas() {
		return children == null ? false : children.size() > 0;
	}
	
	// 获取根数据域。
	private DataAreaImpl getRoot() {
		// A parentless area is its own root. Any other area gets the root from the context.
		return parent == null ? this : ctx.getRootDataArea();
	}
}
