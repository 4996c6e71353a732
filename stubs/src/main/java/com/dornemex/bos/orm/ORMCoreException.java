package com.dornemex.bos.orm;

/**
 * Stand-in for the platform's checked ORM exception.
 */
public class ORMCoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public ORMCoreException(String msg) {
		super(msg);
	}
}
