/*
 * Interface for a data area: a property container in a parent/child tree, tied to a FlowContext,
 * that returns the data it directly holds for a variable.
 */
package com.dornemex.cbos.process.vm.runtime;

import com.dornemex.cbos.process.vm.model.Variable;

import java.util.Collection;
import java.util.List;

/**
 * 数据区
 * 
 * 
 */
public interface DataArea extends PropertyContainer {
	/**
	 * 取得父数据区
	 * 
	 * @return
	 */
	public DataArea getParent();

	/**
	 * 取得所有的直接子数据区
	 * 
	 * @return
	 */
	public List<? extends DataArea> getChildren();

	/**
	 * 取得流程上下文
	 * 
	 * @return
	 */
	public FlowContext getContext();

	/**
	 * 取得数据区直接拥有的数据
	 * 
	 * @return
	 */
	public Collection<?> getCollection(Variable<?> var);
	
	/**
	 * Same lookup as above, keyed by variable name instead of a Variable object.
	 */
	public Collection<?> getCollection(String var);
}
