package com.dornemex.cbos.core.framework;

import com.dornemex.cbos.core.framework.impl.AbstractDynaBObject;

/**
 * 服务对象的基本对象服务接口。
 * 
 *
 */
public interface EntityService<T extends AbstractDynaBObject> {

	/**
	 * 判断实体对象是否存在
	 * 
	 * @param id
	 * @return
	 */
	boolean exist(final String id);

	/**
	 * 保存实体对象
	 * 
	 * @param dyn
	 */
	void save(final T dyn);

	/**
	 * 检查实体对象的合法性
	 * 
	 * @param dyn
	 */
	void validate(final T dyn);
}
