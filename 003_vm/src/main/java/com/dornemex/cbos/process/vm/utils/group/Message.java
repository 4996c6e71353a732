/*
 * A unit of work that a MessageQueue runs by calling handle.
 */
package com.dornemex.cbos.process.vm.utils.group;

public interface Message {
	void handle() throws Exception;
}
