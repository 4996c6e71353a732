package com.dornemex.cbos.process.vm.builder;

import com.dornemex.cbos.process.vm.model.ProcessElement;

/**
 * Common base that lets flow and group builders hand back their owning flow builder and the
 * element they build.
 */
abstract class AbstractBuilder<E extends ProcessElement> {

	/**
	 * Get {@link Flow} builder.
	 * 
	 * @return {@link Flow} builder
	 */
	abstract FlowBuilder getFlowBuilder();

	/**
	 * Get initialized process element.
	 * 
	 * @return element
	 */
	abstract E getProcessElement();

}
