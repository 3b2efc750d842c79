/*
 * Shows a modal grid of toggle buttons, one per entity, each holding that entity's image from the
 * app's image provider scaled to 48 by 48. Clicking a button records its ID, and OK closes the
 * dialog with that ID kept. Once showDialog returns, isCancelled and getSelectedID report the
 * outcome.
 */
package com.calsatro.d20.common.lf.res;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.res.server.RESEntity;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.io.File;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

/**
 * A modal dialog of the images of a category in the resource store, to pick one.
 */
public class CategoryEntityChooserView {
	private final AbstractApp<?> _app;
	private final String _category;
	private final Collection<RESEntity> _entities;
	/**
	 * Protected so subclasses can repaint the grid; it is null until showDialog builds it.
	 */
	protected JPanel _grid;
	private Short _selected;
	/**
	 * Starts true, so closing the window or pressing Cancel leaves the dialog counted as
	 * cancelled.
	 */
	private boolean _cancelled = true;

	/**
	 * @param file an image file to offer besides the store's, or null
	 */
	public CategoryEntityChooserView(AbstractApp<?> app, String category, Collection<RESEntity> entities, File file) {
		_app = app;
		_category = category;
		_entities = entities;
	}

	public void showDialog(Component parent) {
		JDialog dialog = new JDialog(SwingUtilities.getWindowAncestor(parent), "Choose an image", JDialog.DEFAULT_MODALITY_TYPE);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Zero rows with six columns lets the grid grow as many rows as needed: 14 entities fill
		// three rows.
		_grid = new JPanel(new GridLayout(0, 6, 2, 2));
		ButtonGroup group = new ButtonGroup();
		for (RESEntity entity : _entities) {
			Image image = _app.accessImageProvider().getImage(_category, entity.getID());
			JToggleButton button = new JToggleButton(new ImageIcon(image.getScaledInstance(48, 48, Image.SCALE_SMOOTH)));
			button.setToolTipText(entity.toString());
			button.addActionListener(e -> _selected = entity.getID());
			group.add(button);
			_grid.add(button);
		}
		JButton ok = new JButton("OK");
		ok.addActionListener(e -> {
			// Pressing OK when no button was ever clicked still counts as cancelled.
			_cancelled = null == _selected;
			dialog.dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		dialog.getContentPane().add(new JScrollPane(_grid), BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.setSize(360, 300);
		dialog.setLocationRelativeTo(parent);
		dialog.setVisible(true);
	}

	public boolean isCancelled() {
		return _cancelled;
	}

	/**
	 * Meaningful only when isCancelled is false. It holds the ID of the last button clicked.
	 */
	public short getSelectedID() {
		return _selected;
	}
}
