/*
 * Converts bytes to lowercase hexadecimal text and back, two text bytes per data byte.
 */
package com.dornemex.cbos.process.vm.utils.app;

/**
 * Binary-to-text encodings.
 */
public enum Encoding {
	HEX;

	private static final byte[] DIGITS = "0123456789abcdef".getBytes();

	public byte[] encode(byte[] bytes) {
		byte[] text = new byte[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The right shift keeps the sign, so the mask is needed: byte 0xAB (-85) gives high
			// digit a and low digit b.
			text[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			text[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return text;
	}

	public byte[] decode(byte[] text) {
		byte[] bytes = new byte[text.length / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ((Character.digit(text[2 * i], 16) << 4) | Character.digit(text[2 * i + 1], 16));
		}
		return bytes;
	}
}
