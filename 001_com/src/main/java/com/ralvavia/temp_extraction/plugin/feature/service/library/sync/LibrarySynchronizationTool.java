package com.ralvavia.temp_extraction.plugin.feature.service.library.sync;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.GenericCreatureModel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.item.ItemTemplate;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;
import com.sengent.common.ObjectLibrary;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Finds the creatures in the judge's game that hold a trait or item of the library, and gives them the library's version.
 */
public final class LibrarySynchronizationTool {
	private LibrarySynchronizationTool() {
	}

	/**
	 * @return the creatures holding a trait or item of the trigger's kind and name (in any case)
	 */
	public static Set<GenericCreatureModel> findCreaturesWith(FeatureTrigger trigger, DM dm) {
		Set<GenericCreatureModel> found = new LinkedHashSet<>();
		for (AbstractCreatureInPlay creature : dm.accessGameNative().getAllCreatures())
			if (null != findHeld(creature.getTemplate(), trigger))
				found.add(creature);
		return found;
	}

	/**
	 * Whether the creature stands on a map rather than in limbo.
	 */
	public static boolean isOnMap(GenericCreatureModel creature) {
		return creature instanceof AbstractCreatureInPlay && null != ((AbstractCreatureInPlay) creature).getMapUIN() && !((AbstractCreatureInPlay) creature).inLimbo();
	}

	/**
	 * Puts a copy of the library's trigger in place of the creature's own, which keeps its id.
	 *
	 * @return whether the creature held it
	 */
	public static boolean replaceHeld(CreatureTemplate template, FeatureTrigger library) {
		FeatureTrigger held = findHeld(template, library);
		if (null == held)
			return false;
		FeatureTrigger copy = (FeatureTrigger) ObjectLibrary.deepCloneUsingSerialization(library);
		copy.setId(held.getId());
		copy.syncPools();
		if (held instanceof GenericTrait) {
			Map<String, GenericTrait> traits = template.getTraits();
			traits.remove(held.getName());
			traits.put(copy.getName(), (GenericTrait) copy);
		} else {
			List<ItemTemplate> items = template.getItems().accessItems();
			for (int i = 0; i < items.size(); i++)
				if (items.get(i) == held)
					items.set(i, (ItemTemplate) copy);
		}
		return true;
	}

	private static FeatureTrigger findHeld(CreatureTemplate template, FeatureTrigger trigger) {
		if (null == template || null == trigger.getName())
			return null;
		if (trigger instanceof GenericTrait) {
			for (GenericTrait trait : template.getTraits().values())
				if (trigger.getName().equalsIgnoreCase(trait.getName()))
					return trait;
		} else if (trigger instanceof ItemTemplate)
			for (ItemTemplate item : template.getItems().accessItems())
				if (trigger.getName().equalsIgnoreCase(item.getName()))
					return item;
		return null;
	}
}
