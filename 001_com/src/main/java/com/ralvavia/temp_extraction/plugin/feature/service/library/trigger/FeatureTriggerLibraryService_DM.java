package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.StoredLibraryEntries;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.exception.XMLException;

import java.io.IOException;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * The judge's trigger library (traits and items), kept in the campaign and shared with the players.
 */
public class FeatureTriggerLibraryService_DM extends AbstractFeatureTriggerLibraryService {
	private static final Logger lg = Logger.getLogger(FeatureTriggerLibraryService_DM.class);

	private final StoredLibraryEntries<FeatureTrigger> _stored;

	public FeatureTriggerLibraryService_DM(DM dm) {
		super(dm);
		_stored = new StoredLibraryEntries<>(dm, "trigger", triggers);
		_stored.reload();
	}

	@Override
	public void syncLibWithCommonData() {
		((DM) app).accessCommonDataSyncManager().getFeatureLibraryCommonData().setTriggers(triggers);
	}

	@Override
	public void broadcastChanges() {
		((DM) app).broadcastGame();
	}

	/**
	 * A trait.
	 */
	@Override
	public FeatureTrigger createInStorage() throws UserVisibleException {
		GenericTrait trait = new GenericTrait();
		trait.setName(_stored.unusedName("new trait"));
		addToStorage(trait);
		return trait;
	}

	/**
	 * A new trigger of the type ("Trait"), named "new trait 2" or the next free number.
	 *
	 * @return null when it could not be stored or the type has no library table
	 */
	public FeatureTrigger createInStorage(String type) {
		try {
			if ("Trait".equals(type))
				return createInStorage();
		} catch (UserVisibleException e) {
			lg.error(e);
		}
		return null;
	}

	@Override
	public List<FeatureTrigger> reloadFromStorage() {
		return _stored.reload();
	}

	@Override
	public void addToStorage(FeatureTrigger trigger) throws UserVisibleException {
		_stored.add(trigger);
		syncLibWithCommonData();
	}

	@Override
	public void deleteFromStorage(List<FeatureTrigger> doomed) {
		_stored.delete(doomed);
		syncLibWithCommonData();
	}

	@Override
	public void updateInStorage(FeatureTrigger trigger) throws IOException, XMLException {
		_stored.update(trigger);
		syncLibWithCommonData();
	}

	@Override
	public FeatureTrigger copyInStorage(FeatureTrigger trigger) throws UserVisibleException {
		FeatureTrigger copy = _stored.copy(trigger);
		syncLibWithCommonData();
		return copy;
	}
}
