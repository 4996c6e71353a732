/*
 * Read-only view of a laid-out block: its id, linked neighbours and position.
 */
package com.dornemex.cbos.process.vm.utils.graph;

import java.util.List;

public interface Node {
	String getId();

	List<? extends Node> getPriors();

	List<? extends Node> getNexts();

	int getX();

	int getY();
}
