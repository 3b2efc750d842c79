/*
 * Fits pools into the shared rules-list library: new pools start named "new pool", and the pools
 * list of the shared library data is read through peekShared and replaced through pokeShared.
 */
package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.library.RulesListLibrary;

import java.util.List;

/**
 * The pool library.
 */
public class PoolLibraryService extends RulesListLibrary<Pool> {
	public PoolLibraryService(AbstractApp<?> app) {
		super(app, "pool");
	}

	/**
	 * Returns the inherited entries list itself rather than a copy, so callers see later changes
	 * and their edits reach the library.
	 */
	public List<Pool> getPools() {
		return entries;
	}

	@Override
	protected Pool buildNew() {
		Pool pool = new Pool();
		pool.setName("new pool");
		return pool;
	}

	@Override
	protected List<Pool> peekShared(FeatureLibraryCommonData data) {
		return data.getPools();
	}

	@Override
	protected void pokeShared(FeatureLibraryCommonData data, List<Pool> shared) {
		data.setPools(shared);
	}
}
