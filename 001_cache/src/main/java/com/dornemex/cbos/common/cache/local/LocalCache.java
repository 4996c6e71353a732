/*
 * LRU cache bounded by capacity: a HashMap finds each Node by key, and a DoubleLinkedList orders
 * the nodes from least recently used at the head to most recent at the tail. put and a successful
 * get move the node to the tail. A put of a new key into a full cache reuses the head node. get
 * also keeps a ring of hit and miss samples.
 */
package com.dornemex.cbos.common.cache.local;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 简单的本地缓存
 */
public final class LocalCache<K, V> implements LightCache<K, V> {

	private class Node extends DoubleLinkedNode<Node> {

		private static final long serialVersionUID = -7339321303974028670L;
		
		V obj;
		
		K key;
	}
	
	public LocalCache(Class<?> ownerClass, int capacity) {
		this(ownerClass.getName(), capacity);
	}
	
	public LocalCache(String name, int capacity) {
		this.capacity = capacity;
		map = new HashMap<K, Node>(capacity);
		list = new DoubleLinkedList<Node>(new Node());
		this.name = name;
		// The sample window is a tenth of the capacity clamped to 50..1000, e.g. capacity 2000
		// gives 200 slots. All slots start as hits, so hitted equals the window length and
		// hittedRate starts at 1.0.
		this.hitted = capacity / 10;
		if (this.hitted < 50) this.hitted = 50;
		if (this.hitted > 1000) this.hitted = 1000;
		this.sampling = new boolean[this.hitted];
		Arrays.fill(this.sampling, true);
		sp = 0;
	}
	
	public int samplingLen() { return this.sampling.length;}
	
	public int hitted() { return this.hitted;}
	
	public double hittedRate() { return (double) this.hitted / this.samplingLen();}
	
	private boolean isFull() {
		return map.size() == capacity;
	}
	
	@Override
	public synchronized V put(K key, V obj) {
		Node node = map.get(key);
		V discard = null;
		if (node != null) {
			list.poll(node);
			discard = node.obj; 
		} else {
			if (isFull()) {
				// The head is the least recently used entry; its node is reused for the new key,
				// and the returned value belongs to the evicted key, not to key.
				node = list.poll();
				discard = node.obj;
				map.remove(node.key);
			} else {
				node = new Node();
			}
		}
		node.key = key;
		node.obj = obj;
		list.push(node);
		map.put(node.key, node);
		return discard;
	}
	
	/**
	 * 缓存对象数量
	 * @return
	 */
	public synchronized int size() {
		return map.size();
	}

	private boolean[] sampling;
	
	private int sp; // 取样指针
	
	private int hitted; // 命中次数
	
	@Override
	public synchronized V get(K key) {
		V v = innerGet(key);
		sp--;
		// sp walks backwards around the ring; the slot's old result is taken out of hitted before
		// the new one is counted, so hitted stays the number of hit slots.
		if (sp < 0) {
			sp = sampling.length - 1;
		}
		if (sampling[sp]) hitted--;
		if (v == null) {
			sampling[sp] = false;
		} else {
			sampling[sp] = true;
			hitted++;
		}
		return v;
	}

	private V innerGet(K key) {
		Node node = map.get(key);
		if (node == null) return null;
		list.poll(node);
		list.push(node);
		return node.obj;
	}
	
	/**
	 * 丢弃缓存值
	 * @param key
	 */
	@Override
	public synchronized V remove(K key) {
		Node node = map.get(key);
		if (node == null) return null;
		V obj = node.obj;
		discard(node);
		return obj;
	}
	
	private void discard(Node node) {
		list.poll(node);
		map.remove(node.key);
		node.key = null;
		node.obj = null;
	}
	
	public synchronized boolean extend(int inc) {
		if (inc <= 0) return false;
		this.capacity += inc;
		return true;
	}
	
	/**
	 * 清空所有缓存对象
	 */
	public synchronized void clear() {
		list.clear();
		map.clear();
	}
	
	private HashMap<K, Node> map;
	
	private DoubleLinkedList<Node> list;
	
	private int capacity;
	
	private String name;
	
	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		return name + "(" + size() + ")"; 
	}
}
