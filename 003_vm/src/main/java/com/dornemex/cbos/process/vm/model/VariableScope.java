package com.dornemex.cbos.process.vm.model;

import java.util.Map;

/**
 * 变量域，内部包含系统可使用的变量以及附加的属性信息
 * 
 *
 */
public interface VariableScope extends ProcessElement {
	/**
	 * 从当前变量域查找变量
	 * 
	 * @param varName 变量名称
	 * @return 返回符合条件的变量或者null
	 */
	public Variable<? extends VariableScope> findVariable(String varName);

	/**
	 * 查找变量信息，可包含上层变量域
	 * 
	 * @param varName 变量名称
	 * @return 如果存在此变量定义，返回变量，否则返回null
	 */
	public Variable<? extends VariableScope> retrieveVariable(String varName);

	/**
	 * 获取满足变量名称的变量信息，找不到即返回null
	 * @param varName 变量名称
	 * @return 返回变量或者null
	 */
	public Variable<? extends VariableScope> getVariable(String varName);

	/**
	 * 获取所有变量信息
	 * 
	 * @return 返回变量域内所有的变量信息
	 */
	public Map<String, ? extends Variable<? extends VariableScope>> getVariables();

	/**
	 * 
	 * 设置属性值
	 * 
	 * @param key 属性名
	 * @param value 属性值
	 */
	public void setAttribute(String key, Object value);
	
	/**
	 * 
	 * 获取属性值
	 * 
	 * @param key 属性名
	 * @return 属性值
	 */
	public Object getAttribute(String key);
	
	/**
	 * 返回全部属性键值对集合
	 * 
	 * @return 属性集合
	 */
	public Map<String, Object> getAttributes();
	
	
}
