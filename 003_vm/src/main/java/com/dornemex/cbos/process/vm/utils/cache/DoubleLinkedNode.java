package com.dornemex.cbos.process.vm.utils.cache;

import java.io.Serializable;

/**
 * Base for list nodes whose prior and next links are set by DoubleLinkedList; both are null while
 * the node is outside a list.
 */
public abstract class DoubleLinkedNode<D extends DoubleLinkedNode<D>> implements Serializable {

	private static final long serialVersionUID = 3959927669357261248L;

	D prior;

	D next;

	public D prior() {
		return prior;
	}

	public D next() {
		return next;
	}
}
