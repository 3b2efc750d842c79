/*
 * Repaints the chooser's grid whenever the player's image provider reports an image update, for
 * exactly as long as the modal dialog is open.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.util.RESImageUpdateListener;
import com.calsatro.d20.pc.PCImageProvider;
import com.calsatro.res.server.RESEntity;

import java.awt.Component;
import java.io.File;
import java.util.Collection;

/**
 * The player's image chooser: images still on their way from the judge show as they arrive.
 */
public class CategoryEntityChooser_PC extends CategoryEntityChooserView {
	private final PCImageProvider _images;

	public CategoryEntityChooser_PC(AbstractApp<?> app, String category, Collection<RESEntity> entities, File file) {
		super(app, category, entities, file);
		// The app's image provider must be a PCImageProvider, or construction fails with a
		// ClassCastException.
		_images = (PCImageProvider) app.accessImageProvider();
	}

	@Override
	public void showDialog(Component parent) {
		RESImageUpdateListener repaint = () -> {
			// The grid is checked for null because an update can arrive before the parent's
			// showDialog has built it.
			if (null != _grid)
				_grid.repaint();
		};
		_images.addListener(repaint);
		try {
			super.showDialog(parent);
		} finally {
			// The parent's dialog is modal, so this runs after it closes. The finally block
			// removes the listener even if showing the dialog throws.
			_images.removeListener(repaint);
		}
	}
}
