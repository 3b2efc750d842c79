package com.calsatro.d20.dm;

import java.io.File;

/**
 * A campaign on the judge's disk: a folder under the judge's campaigns folder.
 */
public final class CampaignBootstrap_DM {
	private final File _root;

	public CampaignBootstrap_DM(File root) {
		_root = root;
	}

	public String accessCampaignName() {
		return _root.getName();
	}

	public File getRoot() {
		return _root;
	}

	/**
	 * The folder of the campaign's rules files.
	 */
	public File getRES() {
		return new File(_root, "res");
	}

	/**
	 * The legacy item catalog: "source|name" lines, as the feats file.
	 */
	public File getItemCatalogFile() {
		return new File(getRES(), "items.txt");
	}
}
