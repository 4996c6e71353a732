package com.dornemex.cbos.process.vm.model;

/**
 * 事件接口。
 * 
 * 
 * @param <E>
 *            事件发生的域
 */
public interface Event<E extends VariableScope> {
	/**
	 * @return 事件处程程从哪个地址开始执行。不在事件发生域内部执行的事件便零地址开始。
	 */
	int getBaseAddress();

	/**
	 * @return 事件名称
	 */
	String getName();
}
