package com.dornemex.cbos.process.vm.runtime;

import com.dornemex.cbos.process.vm.model.Variable;
import com.dornemex.cbos.process.vm.model.VariableScope;

import java.util.List;

/**
 * 执行体
 * 
 * 
 */
public interface Execution<D extends VariableScope> extends PropertyContainer {
	/**
	 * The id of the execution.
	 */
	public String getId();

	/**
	 * D is the model element this execution runs, bounded by VariableScope. The listeners use
	 * Flow, Node, Group and Variable for it.
	 */
	public D getDefine();

	public FlowContext getContext();

	/**
	 * The parent execution of this execution
	 * 
	 * @return the parent execution or null if this execution is a root execution
	 */
	public Execution<?> getParent();

	/**
	 * The children of this execution
	 *
	 * @return list of children or an empty list;
	 */
	public List<? extends Execution<?>> getChildren();

	public Object get(String name);

	/**
	 * Prior execution ids come back as one String, while setPrior takes a single id.
	 */
	public String getPriorExecutionIds();

	public void setPrior(String executionId);

	/**
	 * Each variable accessor has a Variable form and a String form. When one overload changes,
	 * keep the other in step.
	 */
	public Object get(Variable<?> variable);

	public void reset(Variable<?> variable);

	public void reset(String name);

	public void clear(Variable<?> variable);

	public void clear(String name);

	public boolean isNull(Variable<?> variable);

	public boolean isNull(String name);

	public void set(String name, Object object);

	public void set(Variable<?> variable, Object object);

	public DataArea getDataArea();

	public boolean isClosed();

	public boolean isBeforePartiallyCompleted();

	public boolean isStarted();

	/**
	 * Terminates the process.<br>
	 * After the service call, the whole flow is no longer viable.<br>
	 * If the process is running (in other thread).The method will
	 * block theRunning thread then close the flow.
	 *
	 * @throws RuntimeException
	 */
	public void terminate();

	public void suspend();

	public void resume();

	public boolean isInterrupted();

	public void activate(String id);

	public void ignoreBiz();
}
