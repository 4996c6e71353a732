/*
 * Deprecated unchecked exception; its private constructor blocks creation outside the class.
 */
package com.dornemex.cbos.process.vm.utils;

@Deprecated
public class TryHaltException extends RuntimeException {
	private static final long serialVersionUID = 324939356529428120L;

	private TryHaltException() {
		super();
	}
}
