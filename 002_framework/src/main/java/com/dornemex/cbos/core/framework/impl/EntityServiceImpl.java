/*
 * Implements save as a fixed sequence: validate, the presaveProcess hook, then update or insert,
 * chosen by exist on the item's id. Subclasses supply exist, validate, update and insert.
 */
package com.dornemex.cbos.core.framework.impl;

import com.dornemex.cbos.core.framework.EntityService;

/**
 * 服务对象的基本对象服务接口的实现类
 * 
 *
 */
public abstract class EntityServiceImpl<T extends AbstractDynaBObject> implements EntityService<T> {

	@Override
	public void save(T item) {
		// A null item is skipped silently, without validation.
		if (item == null) {
			return;
		}
		this.validate(item);
		this.presaveProcess(item);
		String id = item.getId();
		// A null id becomes empty and surrounding spaces are trimmed before exist is called, but
		// the item keeps its original id.
		id = id == null ? "" : id.trim();
		if (exist(id)) {
			update(item);
		} else {
			insert(item);
		}
	}

	/**
	 * 保存前的回调函数
	 * 
	 * @param item
	 */
	protected void presaveProcess(T item) {
	}

	/**
	 * 更新实体对象
	 * 
	 * @param dyn
	 */
	protected abstract void update(T dyn);

	/**
	 * 插入实体对象
	 * 
	 * @param dyn
	 */
	protected abstract void insert(T dyn);

}
