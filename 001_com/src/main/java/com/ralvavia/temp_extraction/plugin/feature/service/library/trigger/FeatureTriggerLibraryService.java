package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.library.RulesListLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;

/**
 * The trigger library: traits and items together.
 */
public class FeatureTriggerLibraryService extends RulesListLibrary<FeatureTrigger> {
	private static final Logger lg = Logger.getLogger(FeatureTriggerLibraryService.class);

	public FeatureTriggerLibraryService(AbstractApp<?> app) {
		super(app, "trigger");
	}

	public List<FeatureTrigger> getFeatureTriggers() {
		return entries;
	}

	/**
	 * @return the triggers of the type ("Trait", "Item")
	 */
	public List<FeatureTrigger> getFeatureTriggers(String type) {
		return entries.stream().filter(t -> type.equals(t.getTriggerType())).collect(Collectors.toList());
	}

	/**
	 * @return the names of the triggers of the type
	 */
	public List<String> getAllTriggerNames(String type) {
		return getFeatureTriggers(type).stream().map(FeatureTrigger::getName).collect(Collectors.toList());
	}

	/**
	 * A trait.
	 */
	@Override
	protected FeatureTrigger buildNew() {
		GenericTrait trait = new GenericTrait();
		trait.setName("new trait");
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
	protected List<FeatureTrigger> peekShared(FeatureLibraryCommonData data) {
		return data.getTriggers();
	}

	@Override
	protected void pokeShared(FeatureLibraryCommonData data, List<FeatureTrigger> shared) {
		data.setTriggers(shared);
	}
}
