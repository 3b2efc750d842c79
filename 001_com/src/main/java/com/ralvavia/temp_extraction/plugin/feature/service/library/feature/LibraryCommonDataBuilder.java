package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;

import java.util.ArrayList;

/**
 * Builds the library data the judge shares from the judge's libraries.
 */
public class LibraryCommonDataBuilder {
	private final DM _dm;

	public LibraryCommonDataBuilder(DM dm) {
		_dm = dm;
	}

	/**
	 * New data from the libraries; a library not yet loaded keeps what the previous data held.
	 *
	 * @param previous the data held so far, or null
	 */
	public FeatureLibraryCommonData rebuild(FeatureLibraryCommonData previous) {
		FeatureLibraryCommonData data = new FeatureLibraryCommonData();
		if (null != _dm.accessScriptLibrary())
			data.setScripts(_dm.accessScriptLibrary().getScripts());
		else if (null != previous)
			data.setScripts(previous.getScripts());
		else
			data.setScripts(new ArrayList<>());
		return data;
	}
}
