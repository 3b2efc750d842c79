/*
 * Lists the file names in judge/marketplace, sorted, and lets the judge import the selected one
 * through ImportMarketplaceProductWindow. That window is given this gump and a callback that lists
 * the folder again when it reports. The list is rebuilt whenever the gump is activated.
 */
package com.calsatro.d20.dm.dlc;

import com.calsatro.d20.LAF;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other.ImportMarketplaceProductWindow;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * The judge's downloaded products (the files in judge/marketplace), each of which Import opens for import into the campaign.
 */
public class DownloadedContentGump extends Console_Abstract_Game {
	/**
	 * A relative path, resolved against the working directory.
	 */
	public static final File FOLDER = new File("judge/marketplace");

	private final DM _dm;
	private final DefaultListModel<String> _products = new DefaultListModel<>();

	public DownloadedContentGump(DM dm) {
		_dm = dm;
	}

	@Override
	public String getName() {
		return "Downloaded Content";
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	@Override
	protected JComponent buildContent_Initial() {
		JList<String> list = new JList<>(_products);
		JButton importing = new JButton("Import");
		importing.addActionListener(e -> {
			String product = list.getSelectedValue();
			// With nothing selected the button does nothing.
			if (null != product)
				new ImportMarketplaceProductWindow(_dm, product, new File(FOLDER, product), this, true, report -> refresh());
		});
		JPanel content = new JPanel(new BorderLayout());
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		content.add(importing, BorderLayout.SOUTH);
		return content;
	}

	@Override
	public void activate() {
		refresh();
	}

	/**
	 * Lists the products again; any thread.
	 */
	@Override
	public void refresh() {
		// The list model is only changed on the Swing event thread, which is why callers on any
		// thread can use this.
		SwingUtilities.invokeLater(() -> {
			_products.clear();
			String[] names = FOLDER.list();
			// list returns null when the folder is missing or unreadable, and the list then stays
			// empty.
			if (null != names) {
				Arrays.sort(names);
				for (String name : names)
					_products.addElement(name);
			}
		});
	}

	@Override
	public void reap() {
	}
}
