/*
 * Limits a Swing file chooser to folders and to files ending in the extension, with case ignored.
 */
package com.calsatro.common.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files with one extension.
 */
public class FileFilterForExtension extends FileFilter {
	private final String _suffix;
	private final String _description;

	public FileFilterForExtension(String extension, String description) {
		// Lowered once here, so "PNG" matches both "a.png" and "B.PnG".
		_suffix = "." + extension.toLowerCase();
		_description = description;
	}

	@Override
	public boolean accept(File f) {
		return f.isDirectory() || f.getName().toLowerCase().endsWith(_suffix);
	}

	@Override
	public String getDescription() {
		return _description;
	}
}
