/*
 * Holds one scope's label-ordered micro-program of instructions, its own variables, its listeners
 * and a free-form attribute map. Instructions and listener wrappers go in through insert, which
 * keeps the list sorted by label, and seekInstruction and getInstruction read that order back.
 * Variables are added while the scope is built. solidifyVariables then merges the variables
 * visible from elsewhere with the scope's own into availableVariables and freezes both maps, so
 * findVariable and retrieveVariable only find anything after that call. Attributes are guarded by
 * a spin lock on an AtomicBoolean rather than by a monitor.
 */
package com.dornemex.cbos.process.vm.internal.m;

import com.dornemex.cbos.process.vm.internal.Consts;
import com.dornemex.cbos.process.vm.internal.i.Instruction;
import com.dornemex.cbos.process.vm.internal.i.wrapper.ListenerWrapper;
import com.dornemex.cbos.process.vm.internal.i.wrapper.Wrapper;
import com.dornemex.cbos.process.vm.model.DataType;
import com.dornemex.cbos.process.vm.model.VariableScope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.CRC32;

public abstract class VariableScopeImpl<E extends VariableScopeImpl<E>> extends AbstractElement implements VariableScope {
	
	/**
	 * Kept in ascending label order by insert; seekInstruction and remove depend on that order.
	 */
	private List<Instruction<E>> instructions = new ArrayList<Instruction<E>>();
	
	private Map<String, VariableImpl<E>> variables = new HashMap<String, VariableImpl<E>>();
	
	private List<ListenerWrapper<E>> listeners = new ArrayList<ListenerWrapper<E>>();
	
	/**
	 * Empty until solidifyVariables runs, so lookups through findVariable and retrieveVariable
	 * find nothing before that.
	 */
	private Map<String, VariableImpl<? extends VariableScope>> availableVariables = new HashMap<String, VariableImpl<? extends VariableScope>>();
	
	private Priority priority;

	private Map<String, Object> attributes;

	private AtomicBoolean lock = new AtomicBoolean(false);

	protected VariableScopeImpl(String id, String title, Priority priority) {
		super(id, title);
		this.priority = priority;
	}
	
	public Priority getPriority() {
		return priority;
	}
	
	protected VariableScopeImpl(FlowImpl flow, String id, String title,
			Priority priority) {
		super(flow, id, title);
		this.priority = priority;
	}
	
	/**
	 * A listener is both placed in the micro-program by its label and kept in listeners, so it is
	 * reached through instruction order and through getListeners.
	 */
	protected final void addListener(ListenerWrapper<E> listener) {
		addWrapper(listener);
		listeners.add(listener);
	}
	
	protected final void addWrapper(Wrapper<E, ?> wrapper) {
		insert(wrapper);
	}
	
	/**
	 * Names must be unique within this scope, and a duplicate throws. A null or empty title falls
	 * back to the name. The new variable is owned by this scope, which the unchecked cast to E
	 * assumes is the concrete subclass.
	 */
	@SuppressWarnings("unchecked")
	public final VariableImpl<E> addVariable(String id, String title, String name, DataType type, Object initValue, boolean singleton) {
		if (variables.containsKey(name)) {
			throw new RuntimeException("名称为(" + name + ")的流程变量已存在！");
		}

		if (title == null || title.length() == 0)
			title = name;
		VariableImpl<E> variable = new VariableImpl<E>(getFlow(), id, title, name, type, initValue, singleton, (E) this);
		variables.put(name, variable);
		return variable;
	}
	
	@Override
	public final VariableImpl<E> getVariable(String name) {
		return variables.get(name);
	}
	
	/**
	 * Relies on solidifyVariables replacing the HashMap built here with another map object.
	 */
	public boolean variablesWereSolidified() {
		return ! (variables instanceof HashMap);
	}
	
	@Override
	public final Map<String, VariableImpl<E>> getVariables() {
		return variables;
	}
	
	protected List<ListenerWrapper<E>> getListeners() {
		return listeners;
	}
	
	@Override
	public final VariableImpl<? extends VariableScope> findVariable(String name) {
		return availableVariables.get(name);
	}
	
	/**
	 * Same lookup as findVariable, but a missing name throws instead of returning null.
	 */
	@Override
	public final VariableImpl<? extends VariableScope> retrieveVariable(String name) {
		VariableImpl<? extends VariableScope> variable = availableVariables.get(name);		
		if (variable != null)
			return variable;
		else
			throw new RuntimeException("流程变量(" + name + ")在(" + this + ")中不存在或不可见！");
	}
	
	/**
	 * Scans from the end for the last instruction with a smaller label and inserts right after it,
	 * or replaces one with an equal label. Example: with labels 10, 20, 30, a new 25 stops at 20
	 * and gives 10, 20, 25, 30. A new 5 finds nothing smaller and goes to position 0, and a new 20
	 * replaces the old one. A read-only flow throws before anything changes.
	 */
	@SuppressWarnings("unchecked")
	public void insert(Instruction<? super E> i) {
		Instruction<E> instruction = (Instruction<E>) i;
		if (getFlow().isReadOnly())
			throw new RuntimeException("禁止修改(" + this + ")的微程序。");
		int position = 0;
		for (int j = instructions.size() - 1; j >= 0; j--) {
			int index = instructions.get(j).getLabel();

			if (index == instruction.getLabel()) {
				instructions.set(j, instruction);
				return;
			}
			
			if (index < instruction.getLabel()) {
				position = j + 1;
				break;
			}
		}
		
		instructions.add(position, instruction);
	}
	
	/**
	 * Matches by label, not by identity, so whichever instruction holds that label is removed;
	 * nothing happens if no label matches.
	 */
	public final void remove(Instruction<E> instruction) {
		for (int j = instructions.size() - 1; j >= 0; j--) {
			int index = instructions.get(j).getLabel();
			if (index == instruction.getLabel()) {
				instructions.remove(j);
				break;
			}
		}
	}

	/**
	 * Unlike remove, this uses the list's equals check rather than the label.
	 */
	public final boolean contains(Instruction<E> instruction) {
		return instructions.contains(instruction);
	}

	/**
	 * Must run after all variables are added, since both maps are then swapped for read-only
	 * replacements.
	 */
	@SuppressWarnings("unchecked")
	void solidifyVariables() {		
		availableVariables.putAll(getOtherAvailableVariables());
		// Added after the other sources, so a variable of this scope shadows a same-named one from
		// outside.
		availableVariables.putAll(variables);
		availableVariables = Collections.unmodifiableMap(availableVariables);
		
		if (variables.size() == 0)
			variables = (Map<String, VariableImpl<E>>) Consts.EMPTY_MAP;
		else {
			for (VariableImpl<?> variable : variables.values()) {
				variable.solidifyVariables();
				variable.solidifyListeners();
			}
			variables = Collections.unmodifiableMap(variables);
		}
	}

	@SuppressWarnings("unchecked")
	void solidifyListeners() {
		if (listeners.size() == 0)
			listeners = (List<ListenerWrapper<E>>) Consts.EMPTY_LIST;
		else
			listeners = Collections.unmodifiableList(listeners);
	}
	
	abstract Map<String, VariableImpl<? extends VariableScope>> getOtherAvailableVariables();
	
	public Map<String, VariableImpl<? extends VariableScope>> getAvailableVariables() {
		return availableVariables;
	}
	
	public final int size() {
		return instructions.size();
	}
	
	public final Instruction<E> getInstruction(int index) {
		return instructions.get(index);
	}
	
	/**
	 * Returns the first position whose label is at least the given one, relying on the sorted
	 * order. With labels 10, 20, 30 it gives 1 for 15, 0 for 10 and -1 for 31.
	 */
	public final int seekInstruction(int label) {
		for (int j = 0, i = size(); j < i; j++) {
			Instruction<?> instruction = getInstruction(j);
			
			if (instruction.getLabel() >= label)
				return j;
		}
		
		return -1;
	}

	void dumpMicroProgram(StringBuilder sb) {
		for (Instruction<?> instruction : instructions)
			sb.append(instruction).append("[").append(instruction.getLabel()).append("]; ");
	}
	
	/**
	 * CRC32.update(int) uses only the low eight bits, so each char of an instruction's text
	 * contributes just its low byte.
	 */
	void updateCRC(CRC32 crc) {
		for (Instruction<?> instruction : instructions) {
			String s = instruction.toString();
			for (int j = 0; j < s.length(); j++)
				crc.update(s.charAt(j));
		}
	}

	public int getInstructionCount() {
		return instructions.size();
	}

	@Override
	public void setAttribute(String name, Object value) {
		lock();
		try{
			if(attributes == null){
				attributes = new HashMap<String,Object>();
			}
			attributes.put(name, value);
		}finally{
			unlock();
		}
	}

	/**
	 * Spins with compareAndSet until it flips the flag from false to true, yielding with sleep(0)
	 * between tries. An interrupt is swallowed and the spin goes on.
	 */
	private void lock() {
		while(!lock.compareAndSet(false, true)){//可能多线程访问。
			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {}
		}
	}
	private void unlock(){
		lock.set(false);//自己锁定，自己解锁。
	}
	@Override
	public Object getAttribute(String name) {
		// The null check runs before the lock is taken, so a read never creates the map.
		if(attributes == null)return null;
		lock();
		try{
			return attributes.get(name);
		}finally{
			unlock();
		}
	}
	@Override
	public Map<String, Object> getAttributes() {
		// Returns a copy filled under the lock, so callers can change it without touching this
		// scope's attributes.
		HashMap<String, Object> attributes = new HashMap<String,Object>();
		if(this.attributes != null){
			lock();
			try{
				attributes.putAll(this.attributes);
			}finally{
				unlock();
			}
		}
		return attributes;
	}

}
