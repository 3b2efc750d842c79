/*
 * Loads a zip archive, from bytes or from a file, into an in-memory map from entry name to
 * content, and then serves entries by name. Both constructors go through read, which skips
 * directory entries and rejects an archive that yields no files. Later lookups never touch the
 * source again.
 */
package com.calsatro.common.util;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * A product's bundle of files, each under its key (a zip archive), read whole into memory.
 */
public class GlavBall {
	/**
	 * Insertion order keeps getFileKeys in archive order. A repeated entry name keeps its first
	 * position but takes its last content.
	 */
	private final Map<String, byte[]> _entries = new LinkedHashMap<>();

	public GlavBall(byte[] data) throws IOException {
		read(new ByteArrayInputStream(data));
	}

	/**
	 * @param version the bundle's format version; this program reads version 1
	 */
	public GlavBall(File file, int version) throws IOException {
		// Only version 1 is read, and this check runs before the file is opened.
		if (1 != version)
			throw new IOException("Unknown bundle version " + version);
		try (InputStream in = new FileInputStream(file)) {
			read(in);
		}
	}

	private void read(InputStream in) throws IOException {
		try (ZipInputStream zip = new ZipInputStream(in)) {
			for (ZipEntry entry; null != (entry = zip.getNextEntry());)
				if (!entry.isDirectory())
					_entries.put(entry.getName(), zip.readAllBytes());
		}
		if (_entries.isEmpty())
			throw new IOException("Not a bundle, or an empty one");
	}

	public List<String> getFileKeys() {
		return new ArrayList<>(_entries.keySet());
	}

	public byte[] unpackToMemory(String key) throws IOException {
		byte[] data = _entries.get(key);
		if (null == data)
			throw new IOException("No " + key + " in the bundle");
		return data;
	}
}
