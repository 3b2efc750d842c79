package com.ralvavia.temp_extraction.plugin.feature.service.library;

import com.calsatro.d20.common.AbstractApp;

/**
 * Base of the libraries of rules content (features, triggers, pools, scripts) an app holds.
 *
 * @param <T> the kind of content
 */
public abstract class CommonRulesLibrary<T> {
	protected final AbstractApp<?> app;

	protected CommonRulesLibrary(AbstractApp<?> app) {
		this.app = app;
	}

	/**
	 * Brings the library in line with the common data the judge shares.
	 */
	public abstract void syncLibWithCommonData();
}
