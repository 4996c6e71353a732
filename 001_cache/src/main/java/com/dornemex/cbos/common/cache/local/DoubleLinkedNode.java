/*
 * Base for list elements; the links are package-private so DoubleLinkedList can rewire them while
 * subclasses only read them.
 */
package com.dornemex.cbos.common.cache.local;

import java.io.Serializable;

/**
 * 双向链表节点
 */
public abstract class DoubleLinkedNode<D extends DoubleLinkedNode<D>> implements Serializable {
	
	private static final long serialVersionUID = 3959927669357261248L;
	
	D prior;
	
	D next;
	
	public D prior() { return prior;}
	
	public D next() { return next;}

}
