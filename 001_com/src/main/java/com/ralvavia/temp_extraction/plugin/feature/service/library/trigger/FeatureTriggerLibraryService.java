package com.ralvavia.temp_extraction.plugin.feature.service.library.trigger;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureLibraryCommonData;
import com.ralvavia.temp_extraction.plugin.feature.service.library.RulesListLibrary;
import com.ralvavia.temp_extraction.plugin.feature.service.library.sync.LibrarySynchronizationTool;
import com.sengent.common.control.exception.UserVisibleException;

import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Function;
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
		return peekEntries().stream().filter(t -> type.equals(t.getTriggerType())).collect(Collectors.toList());
	}

	/**
	 * @return the names of the triggers of the type
	 */
	public List<String> getAllTriggerNames(String type) {
		return getFeatureTriggers(type).stream().map(FeatureTrigger::getName).collect(Collectors.toList());
	}

	public Set<String> getAllTriggerNames(String type, boolean enabledOnly) {
		return collect(type, enabledOnly, FeatureTrigger::getName);
	}

	public Set<String> getAllTriggerSources(String type, boolean enabledOnly) {
		return collect(type, enabledOnly, FeatureTrigger::getSource);
	}

	public Set<String> getAllTriggerProducts(String type, boolean enabledOnly) {
		return collect(type, enabledOnly, FeatureTrigger::getProduct);
	}

	/**
	 * @return the tabs the traits are listed under; items have none
	 */
	public Set<String> getAllTriggerTabs(String type, boolean enabledOnly) {
		return collect(type, enabledOnly, t -> t instanceof GenericTrait ? ((GenericTrait) t).getTab() : null);
	}

	/**
	 * @return the values, sorted and without blanks, of the triggers of the type (of those enabled only, if so asked)
	 */
	private Set<String> collect(String type, boolean enabledOnly, Function<FeatureTrigger, String> field) {
		return getFeatureTriggers(type).stream().filter(t -> !enabledOnly || t.isEnabled()).map(field).filter(Objects::nonNull).filter(v -> !v.isBlank())
				.collect(Collectors.toCollection(TreeSet::new));
	}

	/**
	 * Gives the chosen creatures the library's version of the trigger: those in limbo when the library's creatures are
	 * to be updated, those on a map when the map's are.
	 */
	public void performSyncSequence(FeatureTrigger trigger, Set<GenericCreatureModel> creatures, boolean updateLib, boolean updateMap) {
		for (GenericCreatureModel creature : creatures)
			if (LibrarySynchronizationTool.isOnMap(creature) ? updateMap : updateLib)
				LibrarySynchronizationTool.replaceHeld(creature.getTemplate(), trigger);
	}

	/**
	 * Gives every creature the library's version of each trigger in force, then tells the players.
	 */
	public void forceSyncAll() {
		for (FeatureTrigger trigger : entries)
			if (trigger.isEnabled())
				performSyncSequence(trigger, LibrarySynchronizationTool.findCreaturesWith(trigger, (DM) app), true, true);
		broadcastChanges();
	}

	/**
	 * A trait, with a source, tab and product for its editor to show.
	 */
	@Override
	protected FeatureTrigger buildNew() {
		GenericTrait trait = new GenericTrait();
		trait.setName("new trait");
		trait.setSource("source");
		trait.setTab("tab");
		trait.setProduct("product");
		return trait;
	}

	/**
	 * A new trigger of the type ("Trait", "Item"), named "new trait 2" ("new item 2") or the next free number.
	 *
	 * @return null when it could not be stored or the type has no library table
	 */
	public FeatureTrigger createInStorage(String type) {
		try {
			if ("Trait".equals(type))
				return createInStorage();
			if ("Item".equals(type)) {
				ItemTemplate item = new ItemTemplate();
				item.setName("new item");
				item.setSource("source");
				item.setProduct("product");
				return createInStorage(item);
			}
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
