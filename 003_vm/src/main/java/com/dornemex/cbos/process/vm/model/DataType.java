package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.runtime.FlowContext;

import org.w3c.dom.Element;

/**
 * 数据类型，包括原始类型和结构化类型两类数据。类型是值的聚合的抽象，值是类型的成员。
 * 
 */
public interface DataType {
	/**
	 * @return 类型的唯一标识。
	 */
	String getName();

	/**
	 * 缩小值视图范围以适配类型定义的范围。
	 * 
	 * @param innerValue
	 *            旧值，可能为null
	 * @param outerValue
	 *            这里单值和多值有差别。
	 * 
	 * @return 在检接地范围内的值
	 */
	Object narrow(Object innerValue, Object outerValue);

	/**
	 * 把值包装成特定的外部类型。比如，当元素只有一个数值元素时，在模型外部使用时在需要值时，
	 * 外部会从元素的Collection中自动获取其中的第0个元素的值。
	 * 
	 * @param innerValue
	 *            内部值不可为null
	 * @return 外部值
	 */
	Object wrap(Object innerValue);

	/**
	 * 当值是shared variable时，供调度器在更新变量值时知道该用Java类型index该值。在最终
	 * 被持久化存储时也需要知道真实的章哟珥类型以便把值保存为正确的类型。
	 * 
	 * @return 该类型的值的真实的类
	 */
	Class<?> getValueClass();

	/**
	 * 打包为ata文件。
	 * 
	 * @param packed
	 *            注意不可使用内部值，必须是打开差距的外部值。
	 */
	void toXml(final Element parent, Object packed);

	/**
	 * 从ata文件加载
	 * 
	 * @param parent
	 * @param ctx
	 * @return
	 */
	Object fromXml(final Element parent, FlowContext ctx);

	/**
	 * 是否是瞬态的。瞬态数据不会被持久化存储，如message，variant。
	 * 
	 * @return
	 */
	boolean isTransient();

	/**
	 * 是否定义了元素类型。定义了元素类型的是结构化类型，否则是原始类型。
	 * 
	 * @return
	 */
	boolean acceptMultiValue();

	/**
	 * 类型变量的外部值是否是集合（容纳多个元素值）。
	 * 
	 * @return
	 */
	boolean isCollection();

	/**
	 * 值为null和值为空数组都被假定为null。
	 * 
	 * @param innerValue
	 * @return
	 */
	boolean isNull(Object innerValue);

	/**
	 * Returns the inner value as an Array. Atomic types throw UnsupportedOperationException.
	 */
	Array toCollection(Object innerValue);

	/**
	 * Composite types return their single-valued element type. Atomic types throw
	 * UnsupportedOperationException.
	 */
	DataType getElementType();
}
