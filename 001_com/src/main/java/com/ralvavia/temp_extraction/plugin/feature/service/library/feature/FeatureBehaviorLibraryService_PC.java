package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

import java.util.List;

/**
 * The player's feature library: a read-only mirror of the behaviours the judge shares. Storage
 * operations do nothing or return null.
 */
public class FeatureBehaviorLibraryService_PC extends AbstractFeatureBehaviorLibraryService {

	public FeatureBehaviorLibraryService_PC(PC pc) {
		super(pc);
	}

	/**
	 * Takes the shared data's list in place of its own.
	 */
	@Override
	public void syncLibWithCommonData() {
		behaviors = app.accessCommonDataSyncManager().getFeatureLibraryCommonData().getBehaviors();
	}

	@Override
	public void broadcastChanges() {
	}

	@Override
	public FeatureBehavior createInStorage() {
		return null;
	}

	@Override
	public List<FeatureBehavior> reloadFromStorage() {
		syncLibWithCommonData();
		return behaviors;
	}

	@Override
	public void addToStorage(FeatureBehavior common) {
	}

	@Override
	public void deleteFromStorage(List<FeatureBehavior> common) {
	}

	@Override
	public void updateInStorage(FeatureBehavior common) {
	}

	@Override
	public FeatureBehavior copyInStorage(FeatureBehavior common) {
		return null;
	}
}
