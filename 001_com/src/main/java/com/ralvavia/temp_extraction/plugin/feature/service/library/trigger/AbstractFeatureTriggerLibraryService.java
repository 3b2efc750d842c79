package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;
import com.sengent.common.control.exception.UserVisibleException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Base of the trigger libraries (traits and items together); export refuses locked triggers.
 */
public abstract class AbstractFeatureTriggerLibraryService extends CommonRulesLibrary<FeatureTrigger> {
	protected final List<FeatureTrigger> triggers = new ArrayList<>();

	protected AbstractFeatureTriggerLibraryService(AbstractApp<?> app) {
		super(app);
	}

	public List<FeatureTrigger> getFeatureTriggers() {
		return triggers;
	}

	/**
	 * @return the triggers of the type ("Trait", "Item")
	 */
	public List<FeatureTrigger> getFeatureTriggers(String type) {
		return triggers.stream().filter(t -> type.equals(t.getTriggerType())).collect(Collectors.toList());
	}

	/**
	 * @return the names of the triggers of the type
	 */
	public List<String> getAllTriggerNames(String type) {
		return getFeatureTriggers(type).stream().map(FeatureTrigger::getName).collect(Collectors.toList());
	}

	@Override
	public List<FeatureTrigger> findSame(FeatureTrigger trigger) {
		return triggers.stream().filter(t -> t.same(trigger)).collect(Collectors.toList());
	}

	@Override
	public void exportToDirectory(FeatureTrigger trigger, File location) throws UserVisibleException {
		exportToXML(trigger, new File(location, trigger.getName().replaceAll("[^a-zA-Z0-9.-]", "_") + ".xml"));
	}

	@Override
	public void exportToXML(FeatureTrigger trigger, File location) throws UserVisibleException {
		if (trigger.isEncrypted())
			throw new UserVisibleException("Locked Feature may not be exported. \nPlease deselect any features that are locked and try again.");
		super.exportToXML(trigger, location);
	}
}
