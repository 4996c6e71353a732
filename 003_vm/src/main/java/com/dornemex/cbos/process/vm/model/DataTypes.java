/*
 * Central registry for data types. The atomic types are created once as shared constants, while
 * the factory methods build a new composite type around a given element type on every call, along
 * with message schemas. The composite constructors reject an element type that is itself
 * composite, so composite types cannot be nested.
 */
package com.dornemex.cbos.process.vm.model;

import com.dornemex.cbos.process.vm.internal.t.a.Boolean_;
import com.dornemex.cbos.process.vm.internal.t.a.Char;
import com.dornemex.cbos.process.vm.internal.t.a.CharSeq;
import com.dornemex.cbos.process.vm.internal.t.a.DateTime;
import com.dornemex.cbos.process.vm.internal.t.a.Decimal;
import com.dornemex.cbos.process.vm.internal.t.a.Error_;
import com.dornemex.cbos.process.vm.internal.t.a.Int;
import com.dornemex.cbos.process.vm.internal.t.a.Long_;
import com.dornemex.cbos.process.vm.internal.t.a.MessageSchema;
import com.dornemex.cbos.process.vm.internal.t.a.Real;
import com.dornemex.cbos.process.vm.internal.t.a.String_;
import com.dornemex.cbos.process.vm.internal.t.a.Variant;
import com.dornemex.cbos.process.vm.internal.t.c.Buffer;
import com.dornemex.cbos.process.vm.internal.t.c.Heap;
import com.dornemex.cbos.process.vm.internal.t.c.List;
import com.dornemex.cbos.process.vm.internal.t.c.Queue;
import com.dornemex.cbos.process.vm.internal.t.c.Set;
import com.dornemex.cbos.process.vm.internal.t.c.SortedList;
import com.dornemex.cbos.process.vm.internal.t.c.SortedSet;
import com.dornemex.cbos.process.vm.internal.t.c.Stack;

/**
 * 通用数据类型。
 * 
 */
public final class DataTypes {
	/**
	 * Each constant is created once when the class loads and is shared by every caller.
	 */
	public static final DataType BOOLEAN = new Boolean_();

	public static final DataType INTEGER = new Int();

	public static final DataType LONG = new Long_();

	/**
	 * Pass-through, transient type whose values cannot be written to or read from XML.
	 */
	public static final DataType VARIANT = new Variant();

	public static final DataType DATETIME = new DateTime();

	public static final DataType CHAR = new Char();

	public static final DataType DECIMAL = new Decimal();

	public static final DataType STRING = new String_();

	/**
	 * DOUBLE is backed by the Real type.
	 */
	public static final DataType DOUBLE = new Real();

	public static final DataType ERROR = new Error_();

	public static final DataType CHAR_SEQ = new CharSeq();

	/**
	 * This overload and the components-only one both pass -1 as the priority field; only the int
	 * overload lets the caller choose it.
	 */
	public static DataType MESSAGE(final boolean persistent, final DataType... components) {
		return new MessageSchema(components, -1, persistent);
	}

	/**
	 * Same as the two-flag form, with persistent set to true.
	 */
	public static DataType MESSAGE(final DataType... components) {
		return new MessageSchema(components, -1, true);
	}

	public static DataType MESSAGE(final int priorityField, final boolean persistent, final DataType... components) {
		return new MessageSchema(components, priorityField, persistent);
	}

	/**
	 * 列表。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType ARRAY(final DataType elementType) {
		// ARRAY builds a List: duplicates are kept in arrival order, and the outer value is an
		// Array.
		return new List(elementType);
	}

	/**
	 * 环形缓冲区。
	 * 
	 * @param elementType
	 *            值类型
	 * @param capacity
	 *            容量
	 * @return
	 */
	public static DataType BUFFER(final DataType elementType, final int capacity) {
		// capacity must be positive, or the constructor throws. Once full, each new element evicts
		// the oldest.
		return new Buffer(elementType, capacity);
	}

	/**
	 * 不可重复元素不排序集合。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType SET(final DataType elementType) {
		// Duplicates are judged by equals and hashCode, and insertion order is kept.
		return new Set(elementType);
	}

	/**
	 * 队列。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType QUEUE(final DataType elementType) {
		// Each read of the outer value removes and returns the oldest element.
		return new Queue(elementType);
	}

	/**
	 * 栈。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType STACK(final DataType elementType) {
		// Each read of the outer value removes and returns the newest element.
		return new Stack(elementType);
	}

	/**
	 * 堆。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType HEAP(final DataType elementType) {
		// Each read of the outer value removes and returns the smallest element; elements must be
		// Comparable.
		return new Heap(elementType);
	}

	/**
	 * 不可重复（唯一）的自然排序集合。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType SORTED_SET(final DataType elementType) {
		// Duplicates are judged by compareTo returning zero, and elements are kept in ascending
		// order.
		return new SortedSet(elementType);
	}

	/**
	 * 可重复的自然排序集合。
	 * 
	 * @param elementType
	 * @return
	 */
	public static DataType SORTED_ARRAY(final DataType elementType) {
		// Keeps duplicates in ascending order, with a new value placed before any existing equal
		// values.
		return new SortedList(elementType);
	}
}
