/*
 * Unchecked exception type whose four constructors each pass their message and cause unchanged to
 * RuntimeException, so callers need no throws clause.
 */
package com.dornemex.cbos.process.vm.utils;

public class InstructionNotMatchException extends RuntimeException {
	private static final long serialVersionUID = -6513192741658081346L;

	public InstructionNotMatchException() {
		super();
	}

	public InstructionNotMatchException(String message, Throwable cause) {
		super(message, cause);
	}

	public InstructionNotMatchException(String message) {
		super(message);
	}

	public InstructionNotMatchException(Throwable cause) {
		super(cause);
	}
}
