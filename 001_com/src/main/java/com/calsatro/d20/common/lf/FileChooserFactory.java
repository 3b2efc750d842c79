/*
 * Opens a file chooser in the working directory with a single filter and returns the chosen file.
 * Cancelling, closing or a dialog error all surface as UserCancelledException rather than a null.
 */
package com.calsatro.d20.common.lf;

import com.sengent.common.control.exception.UserCancelledException;

import java.io.File;

import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

/**
 * File choosers in the program's style.
 */
public final class FileChooserFactory {
	private FileChooserFactory() {
	}

	public static File showBasicOpenChooser(JComponent anchor, FileFilter filter) throws UserCancelledException {
		JFileChooser chooser = new JFileChooser(new File(System.getProperty("user.dir")));
		chooser.setFileFilter(filter);
		if (JFileChooser.APPROVE_OPTION != chooser.showOpenDialog(anchor))
			throw new UserCancelledException();
		return chooser.getSelectedFile();
	}
}
