/*
 * Serialises a value to JSON text by recursive descent: toString creates one StringBuilder and
 * write appends to it by type, recursing into map values and collection elements; anything not
 * matched is written as its quoted toString.
 */
package com.dornemex.cbos.process.vm.utils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * Writes maps, collections, numbers, booleans, strings and null as JSON text.
 */
public final class JsonUtil {

	public static String toString(Object value) {
		StringBuilder sb = new StringBuilder();
		write(sb, value);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object value) {
		if (value == null) {
			sb.append("null");
		} else if (value instanceof Number || value instanceof Boolean) {
			sb.append(value);
		} else if (value instanceof Map) {
			sb.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) value).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> entry = it.next();
				// Keys pass through String.valueOf into the string branch, so a key of 5 becomes
				// "5" and a null key becomes the quoted text "null".
				write(sb, String.valueOf(entry.getKey()));
				sb.append(':');
				write(sb, entry.getValue());
				if (it.hasNext())
					sb.append(',');
			}
			sb.append('}');
		} else if (value instanceof Collection) {
			sb.append('[');
			Iterator<?> it = ((Collection<?>) value).iterator();
			while (it.hasNext()) {
				write(sb, it.next());
				if (it.hasNext())
					sb.append(',');
			}
			sb.append(']');
		} else {
			sb.append('"');
			for (char c : value.toString().toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}
}
