package com.dornemex.cbos.process.vm.plugin;

/**
 * 内置条件逻辑
 * 
 *
 */
public interface LiteralCondition extends Condition {
	/**
	 * 对比的数据依赖的标识
	 * 
	 * @return 标识提取器
	 */
	public Identifier getIdentifier();
	
	/**
	 * 取值域
	 * 
	 * @return 取值集合
	 */
	public Object[] getDomain();
}
