/*
 * Turns a byte array into standard padded Base64 text with the JDK encoder.
 */
package com.dornemex.cbos.common.utils;

import java.util.Base64;

public final class Base64Encoder {

	/**
	 * Standard Base64, with padding.
	 */
	public static String byteArrayToBase64(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}
}
