// Stand-in for the outside helper library com.sengent: small object helpers (digest, clone, text).
package com.sengent.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.Iterator;

/**
 * Not final, so a project class may extend it to share these statics.
 */
public class ObjectLibrary {
	protected ObjectLibrary() {
	}

	/**
	 * Lower-case hex of the MD5 digest of data (32 characters).
	 */
	public static String md5Data(byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(data);
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest)
				hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("MD5 is not available", e);
		}
	}

	/**
	 * One line per throwable in the cause chain: "Type: message", each cause on its own line.
	 */
	public static String buildCollapsedExceptionMessage(Throwable t) {
		StringBuilder txt = new StringBuilder();
		for (Throwable at = t; null != at; at = at.getCause() == at ? null : at.getCause()) {
			if (txt.length() > 0)
				txt.append('\n');
			txt.append(at.getClass().getSimpleName());
			if (null != at.getMessage())
				txt.append(": ").append(at.getMessage());
		}
		return txt.toString();
	}

	/**
	 * Deep copy by writing the object through Java serialization and reading it back.
	 */
	public static Object deepCloneUsingSerialization(Object source) {
		if (null == source)
			return null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(source);
			}
			try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
				return in.readObject();
			}
		} catch (IOException | ClassNotFoundException e) {
			throw new IllegalStateException("Failed to clone " + source.getClass().getName(), e);
		}
	}

	/**
	 * The elements' String.valueOf joined by the separator.
	 */
	public static String formatCollection(Collection<?> items, String separator) {
		if (null == items)
			return "null";
		StringBuilder txt = new StringBuilder();
		for (Iterator<?> it = items.iterator(); it.hasNext();) {
			txt.append(it.next());
			if (it.hasNext())
				txt.append(separator);
		}
		return txt.toString();
	}
}
