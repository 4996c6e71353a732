/*
 * Applies a diff map or list onto an original in place, recursing into nested maps and lists. A
 * null diff value removes the entry, a string replaces a string, containers of the same kind merge
 * recursively, and any other pairing throws. Each nested container raises the depth by one, and
 * depth 16 throws.
 */
package com.dornemex.cbos.process.vm.utils;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 合并Map或合并List
 * 
 * 
 */
public class MergeUtil {
	/**
	 * Public map entry point; it starts the depth count at 0.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void merge(Map<String, ?> original, Map<String, ?> diff) {
		merge(original, diff, 0);
	}

	/**
	 * Checked before any entry is touched, so depths 0 to 15 are merged and the 17th nested
	 * container fails.
	 */
	private static void merge(Map<String, ?> original, Map<String, ?> diff, int level) {
		if (level >= 16) {
			throw new RuntimeException("层次嵌套太深！");
		}
		for (Map.Entry<String, ?> entry : diff.entrySet()) {
			String key = entry.getKey();
			Object val = entry.getValue();
			// Null when the key is absent or mapped to null; in either case a non-null diff value
			// is simply put.
			Object replaced = original.get(key);

			merge(original, key, val, replaced, level);
		}
	}

	private static void merge(Map<String, ?> original, String key, Object val, Object replaced, int level) {
		// The null test comes first, so a null diff value removes the key whatever type the
		// original held.
		if (val == null) {
			original.remove(key);
		} else if (replaced == null) {
			((Map) original).put(key, val);
		} else if (replaced instanceof String && val instanceof String) {
			((Map) original).put(key, val);
		} else if (replaced instanceof List && val instanceof List) {
			// Nested containers are merged in place, so the original keeps the same reference and
			// needs no put.
			merge((List) replaced, (List) val, level + 1);
		} else if (replaced instanceof Map && val instanceof Map) {
			merge((Map) replaced, (Map) val, level + 1);
		} else {
			throw new RuntimeException("类型不匹配！");
		}
	}

	public static void merge(List<?> original, List<?> diff) {
		merge(original, diff, 0);
	}

	/**
	 * Diff must be at least as long as original, because every original index is read from diff.
	 * Example: original [a,b,c], diff [null,x,y,z] gives index 0 queued, then [a,x,y], then [x,y],
	 * and z appended to give [x,y,z].
	 */
	private static void merge(List<?> original, List<?> diff, int level) {
		if (level >= 16) {
			throw new RuntimeException("层次嵌套太深！");
		}
		// 1. 不去尾(diff < original) => diff.size() == original.size()
		int j = original.size();
		// Indices are queued during the scan and removed afterwards, so removals cannot shift
		// positions still being read.
		LinkedList<Integer> removed = new LinkedList<Integer>();
		for (int i = 0; i < j; i++) {
			Object replaced = original.get(i);
			Object val = diff.get(i);

			merge(original, level, removed, i, replaced, val);
		}
		// remove from the back so earlier indices stay valid
		for (int i = removed.size() - 1; i >= 0; i--) {
			// intValue selects List.remove(int), which removes by position rather than an element
			// equal to the Integer.
			original.remove(removed.get(i).intValue());
		}
		// 2. 尾巴(diff > original) => diff.size() > original.size()
		for (int i = j; i < diff.size(); i++) {
			((List) original).add(diff.get(i));
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static void merge(List<?> original, int level, LinkedList<Integer> removed, int i, Object replaced,
					Object val) {
		// List removal is only queued here; unlike the map merge, a null original element paired
		// with a non-null value falls through to the type mismatch.
		if (val == null) {
			removed.add(i);
		} else if (replaced instanceof String && val instanceof String) {
			((List) original).set(i, val);
		} else if (replaced instanceof List && val instanceof List) {
			merge((List) replaced, (List) val, level + 1);
		} else if (replaced instanceof Map && val instanceof Map) {
			merge((Map) replaced, (Map) val, level + 1);
		} else {
			throw new RuntimeException("类型不匹配！");
		}
	}
}
