package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.List;

/**
 * The player's read-only mirror of the judge's triggers; storage calls change nothing.
 */
public class FeatureTriggerLibraryService_PC extends AbstractFeatureTriggerLibraryService {
	public FeatureTriggerLibraryService_PC(PC pc) {
		super(pc);
	}

	@Override
	public void syncLibWithCommonData() {
		triggers.clear();
		triggers.addAll(((PC) app).accessCommonDataSyncManager().getFeatureLibraryCommonData().getTriggers());
	}

	@Override
	public void broadcastChanges() {
	}

	@Override
	public FeatureTrigger createInStorage() {
		return null;
	}

	@Override
	public List<FeatureTrigger> reloadFromStorage() {
		syncLibWithCommonData();
		return triggers;
	}

	@Override
	public void addToStorage(FeatureTrigger trigger) {
	}

	@Override
	public void deleteFromStorage(List<FeatureTrigger> doomed) {
	}

	@Override
	public void updateInStorage(FeatureTrigger trigger) {
	}

	@Override
	public FeatureTrigger copyInStorage(FeatureTrigger trigger) {
		return null;
	}
}
