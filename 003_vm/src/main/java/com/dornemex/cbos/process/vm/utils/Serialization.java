/*
 * Static helpers around Java serialization: objects to bytes and back, optionally through a
 * single-entry zip stream, deep copying by round trip, and a throwable rendered as text. Null
 * input gives null on the way out, and null or empty bytes give null on the way back. Failures
 * become RuntimeExceptions wrapping the cause.
 */
package com.dornemex.cbos.process.vm.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Serialization {
	/**
	 * Private, because every member is static.
	 */
	private Serialization() {
		super();
	}

	/**
	 * Deep copy by serializing then deserializing, so the whole object graph must be serializable;
	 * null yields null through both helpers.
	 */
	public static <T> T dup(T o) {
		byte[] bytes = toBytes(o);
		@SuppressWarnings("unchecked")
		T dup = (T) fromBytes(bytes);

		return dup;
	}

	public static String dump(Throwable t) {
		if (t == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		PrintWriter pw = new PrintWriter(baos);
		// The message goes on its own line before the stack trace.
		pw.println(t.getMessage());
		t.printStackTrace(pw);
		pw.flush();

		// Decodes with the platform default charset, the same one the PrintWriter used to encode.
		return baos.toString();
	}

	public static Object fromBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);

		try {
			ObjectInputStream ois = new ObjectInputStream(bis);
			return ois.readObject();
		} catch (Exception e) {
			throw new RuntimeException("反序列化失败！", e);
		}
	}

	public static byte[] toBytes(Object o) {
		if (o == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.flush();
			// Closing flushes all buffered data into baos before its bytes are taken.
			oos.close();
		} catch (IOException e) {
			throw new RuntimeException("序列化失败！", e);
		}

		return baos.toByteArray();
	}

	public static byte[] toCompressedBytes(Object o) {
		if (o == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		try {
			ZipOutputStream zip = new ZipOutputStream(baos);
			// The entry name is written but never checked by the reader.
			zip.putNextEntry(new ZipEntry("object"));
			ObjectOutputStream oos = new ObjectOutputStream(zip);
			oos.writeObject(o);
			oos.flush();
			// Closing the object stream also closes the zip stream, which finishes the entry and
			// writes the zip trailer before the bytes are read.
			oos.close();
		} catch (Exception e) {
			throw new RuntimeException("序列化失败!", e);
		}
		return baos.toByteArray();
	}

	public static Object fromCompressedBytes(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return null;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		try {
			ZipInputStream zip = new ZipInputStream(bis);
			// Positions the stream at the first entry's data; the entry itself is ignored.
			zip.getNextEntry();
			ObjectInputStream ois = new ObjectInputStream(zip);

			return ois.readObject();
		} catch (Exception e) {
			throw new RuntimeException("反序列化失败!", e);
		}
	}
}
