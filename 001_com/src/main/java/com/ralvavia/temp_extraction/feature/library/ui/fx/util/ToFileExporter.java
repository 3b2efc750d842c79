package com.ralvavia.temp_extraction.feature.library.ui.fx.util;

import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.List;

import javafx.stage.DirectoryChooser;
import javafx.stage.Window;

/**
 * Asks for a folder and writes each chosen library entry to a file there.
 */
public class ToFileExporter<T> {
	private final Window _owner;
	private final CommonRulesLibrary<T> _library;

	public ToFileExporter(Window owner, CommonRulesLibrary<T> library) {
		_owner = owner;
		_library = library;
	}

	/**
	 * Nothing is written when the chooser is cancelled; the first entry the library refuses stops the export.
	 */
	public void runExport(List<T> entries) throws UserVisibleException {
		DirectoryChooser chooser = new DirectoryChooser();
		chooser.setTitle("Select a folder to export to");
		File folder = chooser.showDialog(_owner);
		if (null == folder)
			return;
		for (T entry : entries)
			_library.exportToDirectory(entry, folder);
	}
}
