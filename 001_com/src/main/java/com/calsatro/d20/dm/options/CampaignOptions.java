package com.calsatro.d20.dm.options;

import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.sengent.common.FileLibrary;

import java.io.File;
import java.util.Properties;

/**
 * A campaign's own settings, kept in its folder.
 */
public final class CampaignOptions {
	private static final String FILE = "campaign.prp";
	private static final String SRD = "srd";

	private final Properties _props = new Properties();

	private CampaignOptions() {
	}

	public static CampaignOptions load(CampaignBootstrap_DM campaign) {
		CampaignOptions options = new CampaignOptions();
		FileLibrary.loadProperties(options._props, new File(campaign.getRoot(), FILE));
		return options;
	}

	/**
	 * @return the reference plugin's name, or null for none
	 */
	public String getSRD() {
		return _props.getProperty(SRD);
	}
}
