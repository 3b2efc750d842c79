package com.ralvavia.temp_extraction.plugin.feature.service.common.sync;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;

import org.apache.log4j.Logger;

/**
 * Holds the library data the judge shares with players and keeps it current.
 */
public abstract class AbstractCommonDataSyncManager {
	protected static final Logger lg = Logger.getLogger(AbstractCommonDataSyncManager.class);

	protected final AbstractApp<?> abstractApp;
	protected FeatureLibraryCommonData featureLibraryCommonData;

	protected AbstractCommonDataSyncManager(AbstractApp<?> abstractApp) {
		this.abstractApp = abstractApp;
	}

	public void setFeatureLibraryCommonData(FeatureLibraryCommonData featureLibraryCommonData) {
		this.featureLibraryCommonData = featureLibraryCommonData;
	}

	public FeatureLibraryCommonData getFeatureLibraryCommonData() {
		return featureLibraryCommonData;
	}

	/**
	 * Brings the data up to date.
	 */
	public abstract void update();
}
