/*
 * Circular doubly linked list with a sentinel header node. The header's next is the first element
 * and its prior is the last, so push appends at the tail and poll() takes from the head without
 * null checks. Links live in the nodes themselves, so a node belongs to at most one list and
 * poll(node) unlinks it in constant time.
 */
package com.dornemex.cbos.process.vm.utils.cache;

import java.io.Serializable;

/**
 * 双向链表
 */
public final class DoubleLinkedList<D extends DoubleLinkedNode<D>> implements Serializable {

    private static final long serialVersionUID = -4488666902618419188L;

    private D m_header;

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
     * Cutting the ring at the tail makes the walk from the first node end at null, clearing each
     * node's links; init then points the header back at itself.
     */
    public void clear() {
        m_header.prior.next = null;

        D p = m_header.next;
        while (p != null) {
            D q = p.next;
            p.next = null;
            p.prior = null;
            p = q;
        }

        init(m_header);
    }

    public void push(D node) {
        insertBefore(node, m_header);
    }

    public void insertAtFirst(D node) {
        insertBefore(node, m_header.next);
    }

    /**
     * Links node between before.prior and before; node must not be in a list already. For example,
     * with header H and element A, push(B) gives H, A, B, back to H.
     */
    public void insertBefore(D node, D before) {
        node.next = before;
        node.prior = before.prior;

        before.prior.next = node;
        before.prior = node;

        m_size++;
    }

    public D poll() {
        if (m_size == 0) {
            return null;
        }
        return poll(m_header.next);
    }

    public D first() {
        if (m_size == 0) {
            return null;
        }
        return m_header.next;
    }

    public D last() {
        if (m_size == 0) {
            return null;
        }
        return m_header.prior;
    }

    /**
     * node must be a member of this list; a detached node has null links and fails on the first
     * line.
     */
    public D poll(D node) {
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

    /**
     * Builds a list of Wrapper nodes whose header wraps null.
     */
    public static <E> DoubleLinkedList<Wrapper<E>> newInstance() {
        return new DoubleLinkedList<Wrapper<E>>(new Wrapper<E>(null));
    }

    public static final class Wrapper<E> extends DoubleLinkedNode<Wrapper<E>> {
        private static final long serialVersionUID = 7168183323685088223L;

        private E obj;

        public Wrapper(E obj) {
            this.obj = obj;
        }

        public E get() {
            return obj;
        }
    }
}
