// Stand-in for the outside helper library com.sengent: reading and writing properties files.
package com.sengent.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

public final class FileLibrary {
	private static final Logger lg = Logger.getLogger(FileLibrary.class);

	private FileLibrary() {
	}

	/**
	 * Adds the file's entries to props. A missing or unreadable file leaves props as it was.
	 */
	public static void loadProperties(Properties props, File file) {
		if (null == file || !file.isFile()) {
			lg.debug("No properties file at " + file);
			return;
		}
		try (InputStream in = new FileInputStream(file)) {
			props.load(in);
		} catch (IOException e) {
			lg.warn("Failed to read properties from " + file, e);
		}
	}

	/**
	 * Writes props to file, creating missing parent folders first.
	 */
	public static void storeProperties(Properties props, File file, String comment) throws IOException {
		File parent = file.getAbsoluteFile().getParentFile();
		if (null != parent && !parent.isDirectory() && !parent.mkdirs())
			throw new IOException("Unable to create folder " + parent);
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, comment);
		}
	}
}
