/*
 * Volatile holder for one value; set rejects null, though get returns null after the no-argument
 * constructor.
 */
package com.dornemex.cbos.process.vm.utils;

public class Ref<T> {
	private volatile T obj;

	public Ref() {
		super();
	}

	public Ref(T obj) {
		set(obj);
	}

	public void set(T obj) {
		if (obj != null) {
			this.obj = obj;
		} else {
			throw new NullPointerException();
		}
	}

	public T get() {
		return obj;
	}
}
