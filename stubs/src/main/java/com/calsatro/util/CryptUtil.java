// Stand-in for the marketplace's licensed content cipher, which can't be had: it opens no content, so the purchase check stays in force.
package com.calsatro.util;

import java.io.File;
import java.io.IOException;

/**
 * Decrypts a purchased product with the owner's key.
 */
public final class CryptUtil {
	private CryptUtil() {
	}

	/**
	 * @throws IOException always: no content is opened without the marketplace's cipher
	 */
	public static byte[] decrypt(File file, String key) throws IOException {
		throw new IOException("The content of " + file.getName() + " cannot be opened with this key");
	}
}
