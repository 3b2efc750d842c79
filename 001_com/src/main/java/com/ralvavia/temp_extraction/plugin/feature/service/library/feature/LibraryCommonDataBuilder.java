package com.ralvavia.temp_extraction.plugin.feature.service.library.feature;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.Feature;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;

import java.util.ArrayList;
import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Builds the library data the judge shares from the judge's libraries and the game system's rules.
 */
public class LibraryCommonDataBuilder {
	private static final Logger lg = Logger.getLogger(LibraryCommonDataBuilder.class);

	private final DM _dm;

	public LibraryCommonDataBuilder(DM dm) {
		_dm = dm;
	}

	/**
	 * New data: the scripts from the script library, the usage names from the rules and the
	 * feature classes. The behaviours and class templates, which their libraries write in themselves, and whatever
	 * cannot be read now are kept from the previous data.
	 *
	 * @param previous the data held so far, or null
	 */
	public FeatureLibraryCommonData rebuild(FeatureLibraryCommonData previous) {
		FeatureLibraryCommonData data = null == previous ? new FeatureLibraryCommonData() : previous;
		FeatureLibraryCommonData rebuilt = new FeatureLibraryCommonData();
		rebuilt.setBehaviors(data.getBehaviors());
		rebuilt.setCreatureClassTemplates(data.getCreatureClassTemplates());
		rebuilt.setScripts(null == _dm.accessScriptLibrary() ? data.getScripts() : _dm.accessScriptLibrary().getScripts());
		rebuilt.setTriggers(null == _dm.accessFeatureTriggerLibrary() ? data.getTriggers() : _dm.accessFeatureTriggerLibrary().getFeatureTriggers());
		rebuilt.setPools(null == _dm.accessPoolLibrary() ? data.getPools() : _dm.accessPoolLibrary().getPools());
		try {
			rebuilt.setUsageNames(new ArrayList<>(Arrays.asList((String[]) Rules.getInstance().getFieldValue("Rules.Usage.NAMES"))));
		} catch (Exception e) {
			lg.warn("No usage names in the rules: " + e.getMessage());
			rebuilt.setUsageNames(data.getUsageNames());
		}
		rebuilt.getFeatureClasses().put("Feature", Feature.class.getName());
		rebuilt.getFeatureClasses().put("Spell", GenericSpell.class.getName());
		return rebuilt;
	}
}
