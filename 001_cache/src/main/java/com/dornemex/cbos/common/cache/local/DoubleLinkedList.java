/*
 * Keeps nodes in a circular doubly linked list around a sentinel header: the first node is
 * header.next, the last is header.prior, and an empty list has the header linked to itself.
 * Inserts and removals relink neighbours in constant time. They also keep a count that first, last
 * and poll use to detect an empty list.
 */
package com.dornemex.cbos.common.cache.local;

import java.io.Serializable;

/**
 * 简单的双向链表实现
 */
public final class DoubleLinkedList<D extends DoubleLinkedNode<D>> implements Serializable {

	private static final long serialVersionUID = -4488666902618419188L;
	
	private D m_header;
	
	/**
	 * 链表节点数量
	 */
	private int m_size;
	
	public DoubleLinkedList(D header) {
		init(header);
	}
	
	private void init(D header) {
		m_header = header;
		m_size = 0;
		m_header.next = m_header.prior = m_header;
	}
	
	/**
	 * 清空链表
	 */
	public void clear() {
		// Breaks the ring at the last node so the walk below ends at null rather than looping back
		// to the header.
		m_header.prior.next = null;
		for (D p = m_header.next;p != null;) {
			D q = p.next;
			p.next = null;
			p.prior = null;
			p = q;
		}
		init(m_header);
	}
	
	/**
	 * 插入到尾部
	 * @param node
	 */
	public void push(D node) {
		insertBefore(node, m_header);
	}
	
	public void insertAtFirst(D node) {
		// On an empty list header.next is the header itself, so the node becomes the only element.
		insertBefore(node, m_header.next);
	}
	
	/**
	 * 插入到before节点之前
	 * @param node
	 * 参数before为当前链表中的节点
	 */
	public void insertBefore(D node, D before) {
		node.next = before;
		node.prior = before.prior;
		before.prior.next = node;
		before.prior = node;
		m_size++;
	}
	
	/**
	 * 从头部移除
	 * @return
	 */
	public D poll() {
		if (m_size == 0) return null;
		return poll(m_header.next);
	}
	
	public D first() {
		if (m_size == 0) return null;
		return m_header.next;
	}

	public D last() {
		if (m_size == 0) return null;
		return m_header.prior;
	}

	/**
	 * 移除当前节点
	 */
	public D poll(D node) {
		// The node must currently be in this list; its links are cleared afterwards.
		node.next.prior = node.prior;
		node.prior.next = node.next;
		node.prior = null;
		node.next = null;
		m_size--;
		return node;
	}
	
	public int size() {
		return m_size;
	}
	
	public static <E> DoubleLinkedList<Wrapper<E>> newInstance() {
		return new DoubleLinkedList<Wrapper<E>>(new Wrapper<E>(null));
	}
	
	public static final class Wrapper<E> extends DoubleLinkedNode<Wrapper<E>> {
		
		private static final long serialVersionUID = 7168183323685088223L;

		public Wrapper(E obj) {
			this.obj = obj;
		}

		private E obj;
		
		public E get() { return obj;}
	}

}
