/*
 * Takes a name in a single field and, on OK, validates it and creates the campaign folder under
 * the campaigns folder. It then fills in the folder's resource files and builds a
 * CampaignBootstrap_DM for it. Every refusal throws UserVisibleException with a message, and
 * peekCampaign stays null until OK succeeds.
 */
package com.calsatro.d20.common.live;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.lf.win.MGOKCancelReadyPanel;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.apache.log4j.Logger;

/**
 * Asks for a new campaign's name and makes its folder.
 */
final class CreateCampaignWRP extends MGOKCancelReadyPanel {
	private static final Logger lg = Logger.getLogger(CreateCampaignWRP.class);
	private static final String RES = "res";
	private static final String CLASSES = "classes.txt";

	private final File _campaigns;
	private final JTextField _textName = D20LF.T.field("", 20, 20);
	private CampaignBootstrap_DM _campaign;

	CreateCampaignWRP(File campaigns) {
		super();
		_campaigns = campaigns;
		setLayout(new BorderLayout());
		setOpaque(false);
		JComponent[] headers = LivePanel_Abstract.buildContent_Tints(new String[] { "Campaign Name" }, 20);
		add(D20LF.Pnl.labeled(headers, new JComponent[] { _textName }, 0));
		setInitialFocusComponent(_textName);
	}

	/**
	 * Makes the folders a campaign's resources live in, and the program's classes file, where they
	 * are missing.
	 */
	static void createMissingResFiles(File root) {
		File res = new File(root, RES);
		res.mkdirs();
		File classes = new File(res, CLASSES);
		// An existing classes file is left alone. A missing one is copied from the classpath, and
		// a write failure is only logged, so creating the campaign still goes ahead.
		if (!classes.exists()) {
			try (InputStream in = CreateCampaignWRP.class.getResourceAsStream("/" + RES + "/" + CLASSES)) {
				Files.copy(in, classes.toPath());
			} catch (IOException e) {
				lg.warn("Could not write " + classes, e);
			}
		}
	}

	CampaignBootstrap_DM peekCampaign() {
		return _campaign;
	}

	@Override
	public String getTitle() {
		return "Create Campaign";
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		String name = _textName.getText().trim();
		// Allows only letters, digits, spaces, underscores, dots and hyphens, with no leading dot.
		// "Dragon Keep 2" passes, "../x" fails on the slash, and ".x" fails on the leading dot.
		if (name.isEmpty() || !name.matches("[\\p{L}\\p{N} _.-]+") || name.startsWith(".")) {
			_textName.requestFocus();
			throw new UserVisibleException("Please enter a name made of letters, digits, spaces and - _ .");
		}
		File root = new File(_campaigns, name);
		if (root.exists())
			throw new UserVisibleException("A Campaign named " + name + " already exists.");
		// mkdirs also creates a missing campaigns folder; false means the campaign folder was not
		// created.
		if (!root.mkdirs())
			throw new UserVisibleException("Failed to create the folder " + root.getAbsolutePath());
		createMissingResFiles(root);
		_campaign = new CampaignBootstrap_DM(root);
	}
}
