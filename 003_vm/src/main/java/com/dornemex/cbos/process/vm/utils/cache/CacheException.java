package com.dornemex.cbos.process.vm.utils.cache;

public class CacheException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public CacheException(String message) {
		super(message);
	}

	/**
	 * Thrown on use of a cache that has been destroyed.
	 */
	public static class CacheDestroyedException extends CacheException {

		private static final long serialVersionUID = 1L;

		public CacheDestroyedException(String name) {
			super(name);
		}
	}
}
