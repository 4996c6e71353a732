package com.dornemex.cbos.process.vm.model;

/**
 * 创建执行体可使用的变量信息
 * 
 * 
 * @param <P> 父变量的实体类型
 */
public interface Variable<P> extends VariableScope{
	/**
	 * 变量名称
	 * 
	 * @return 返回变量名称
	 */
	public String getName();

	/**
	 * 变量的类型
	 * 
	 * @return 变量的类型
	 */
	public DataType getType();

	/**
	 * 变量的初始值
	 * 
	 * @return 变量的初始值
	 */
	public Object getInitValue();

	/**
	 * 变量从属的实体
	 * 
	 * @return 实体定义
	 */
	public P getParent();

	/**
	 * 变量是单例
	 * 
	 * @return true表示单例
	 */
	public boolean isSingleton();
}
