/*
 * Describes a flow variable with a name, data type, initial value and owning scope. It is also a
 * scope with its own instruction program. The default lifecycle instructions are inserted again
 * after each insert and each listener registration. Its visible variables are those of its parent.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.VIS;
import com.dornemex.cbos.process.vm.internal.i.wrapper.VariableListenerWrapper;
import com.dornemex.cbos.process.vm.internal.r.ExecutionImpl;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;
import com.dornemex.cbos.process.vm.plugin.Listener;

import java.util.Map;

public class VariableImpl<P extends VariableScopeImpl<?>> extends
		VariableScopeImpl<VariableImpl<P>> implements Variable<P> {
	private String name;
	private P parent;
	private DataType type;
	private Object initValue;
	private int address;
	private boolean singleton;

	/**
	 * The address is the flow's variable count minus one, so this variable is expected to be
	 * counted already. For example, if variableCount returns 3, the address is 2.
	 */
	VariableImpl(FlowImpl flow, String id, String title, String name,
			DataType type, Object initValue, boolean singleton, P parent) {
		super(flow, id, title, Priority.QUEUE);
		this.name = name;
		this.type = type;
		this.initValue = initValue;
		this.parent = parent;
		this.address = flow.variableCount() - 1;
		this.singleton = singleton;
	}

	public int getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public DataType getType() {
		return type;
	}

	public Object getInitValue() {
		return initValue;
	}

	public P getParent() {
		return parent;
	}

	@SuppressWarnings("unchecked")
	public void addListener(Listener<?> listener) {
		getFlow().registerListener(listener, this);

		Listener<ExecutionImpl<VariableImpl<P>>> l = (Listener<ExecutionImpl<VariableImpl<P>>>) listener;

		this.addListener(new VariableListenerWrapper(l, getFlow()));
		insertDefault();
	}

	/**
	 * Each explicit insertion is followed by the default lifecycle instructions.
	 */
	public void insert(Instruction<? super VariableImpl<P>> i) {
		super.insert(i);

		insertDefault();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void insertDefault() {
		super.insert((Instruction) VIS.END);

		super.insert((Instruction) VIS.THROW_ERROR);

		super.insert((Instruction) VIS.HALT_ON_FAILED);
		super.insert((Instruction) VIS.RESUME_FROM_FAILED);

		super.insert((Instruction) VIS.GOTO_DISPOSING_ON_TERMINATED);

		super.insert((Instruction) VIS.HALT_ON_SUSPENDED);
		super.insert((Instruction) VIS.RESUME_FROM_SUSPENDED);
	}

	@Override
	Map<String, VariableImpl<? extends VariableScope>> getOtherAvailableVariables() {
		return getParent().getAvailableVariables();
	}

	void dumpMicroProgram(StringBuilder sb) {
		sb.append("\r\n    ").append(
				(getId() + "(" + getName() + ")"));
		if (!getFlow().equals(getParent())) {
			sb.append("@").append(getParent());
		}
		sb.append(": ");
		super.dumpMicroProgram(sb);
	}

	public boolean isSingleton() {
		return singleton;
	}
}
