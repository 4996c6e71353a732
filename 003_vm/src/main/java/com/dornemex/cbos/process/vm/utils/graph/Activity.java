/*
 * Supplies what Diagram needs for each activity: id, title, group placement, prior activity ids,
 * drawing size, and extra fields for JSON output.
 */
package com.dornemex.cbos.process.vm.utils.graph;

import java.util.Map;

public interface Activity {
	String getId();

	String getTitle();

	/**
	 * 父活动，可以为空。
	 */
	String getParentId();

	/**
	 * 分组标识，可以为空，为空表示为根分组。
	 */
	String getGroup();

	String[] getPriorActIds();

	int getHeight();

	int getWidth();

	/**
	 * 数据存储到node。
	 * 
	 * @param node
	 */
	void store(Map<String, Object> node);
}
