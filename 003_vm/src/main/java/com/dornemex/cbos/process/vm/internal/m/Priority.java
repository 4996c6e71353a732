/*
 * Ordering mode handed to the scope constructor: nodes pass STACK, variables QUEUE.
 */
package com.dornemex.cbos.process.vm.internal.m;

public enum Priority {
	QUEUE, STACK
}
