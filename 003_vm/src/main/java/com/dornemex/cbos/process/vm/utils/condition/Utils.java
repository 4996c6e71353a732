/*
 * Flattens an arbitrary value into a String array for identifiers: null becomes empty, String[] is
 * returned as is, and collections and arrays map element by element.
 */
package com.dornemex.cbos.process.vm.utils.condition;

import com.dornemex.cbos.process.vm.internal.Consts;

import java.lang.reflect.Array;
import java.util.Collection;

class Utils {
	static String[] toStringArray(Object o) {
		if (o == null) {
			return Consts.EMPTY_STR_ARRAY;
		}
		if (o instanceof String[]) {
			// Returned without copying, so callers receive the very array the value held.
			return (String[]) o;
		}
		if (o instanceof Collection<?>) {
			Collection<?> c = (Collection<?>) o;
			String list[] = new String[c.size()];
			int i = 0;
			for (Object e : c) {
				// Null elements become empty strings, so the output length always matches the
				// collection size.
				list[i++] = e == null ? "" : e.toString();
			}
			return list;
		}
		if (o instanceof Object[]) {
			Object array[] = (Object[]) o;
			String list[] = new String[array.length];
			int i = 0;
			for (Object e : array) {
				list[i++] = e == null ? "" : e.toString();
			}
			return list;
		}
		// arrays of primitives
		if (o.getClass().isArray()) {
			int len = Array.getLength(o);
			String list[] = new String[len];
			for (int i = 0; i < len; i++) {
				Object e = Array.get(o, i);
				list[i] = e == null ? "" : e.toString();
			}
			return list;
		}
		return new String[] { o.toString() };
	}
}
