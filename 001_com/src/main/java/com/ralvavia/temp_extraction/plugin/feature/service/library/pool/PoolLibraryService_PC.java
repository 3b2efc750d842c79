package com.ralvavia.temp_extraction.plugin.feature.service.library.pool;

import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.util.List;

/**
 * The player's read-only mirror of the judge's pools; storage calls change nothing.
 */
public class PoolLibraryService_PC extends AbstractPoolLibraryService {
	public PoolLibraryService_PC(PC pc) {
		super(pc);
	}

	@Override
	public void syncLibWithCommonData() {
		pools.clear();
		pools.addAll(((PC) app).accessCommonDataSyncManager().getFeatureLibraryCommonData().getPools());
	}

	@Override
	public void broadcastChanges() {
	}

	@Override
	public Pool createInStorage() {
		return null;
	}

	@Override
	public List<Pool> reloadFromStorage() {
		syncLibWithCommonData();
		return pools;
	}

	@Override
	public void addToStorage(Pool pool) {
	}

	@Override
	public void deleteFromStorage(List<Pool> doomed) {
	}

	@Override
	public void updateInStorage(Pool pool) {
	}

	@Override
	public Pool copyInStorage(Pool pool) {
		return null;
	}
}
