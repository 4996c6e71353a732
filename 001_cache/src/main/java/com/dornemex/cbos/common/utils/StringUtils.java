package com.dornemex.cbos.common.utils;

public final class StringUtils {

	/**
	 * True for null or the empty string.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
