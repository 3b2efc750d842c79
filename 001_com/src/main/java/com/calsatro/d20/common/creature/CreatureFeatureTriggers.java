package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.game.trait.GenericTrait;
import com.calsatro.d20.common.game.feat.Feat_Evasion;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;
import com.ralvavia.temp_extraction.plugin.feature.model.trigger.FeatureTrigger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * The triggers a creature has (its traits), with the pools they give and the feats among them.
 */
public class CreatureFeatureTriggers {
	public static final String EVASION = "Evasion";
	public static final String IMPROVED_EVASION = "Improved Evasion";

	private final Map<String, GenericTrait> _traits;

	CreatureFeatureTriggers(Map<String, GenericTrait> traits) {
		_traits = traits;
	}

	/**
	 * Every pool of every trigger; each pool learns the id of the trigger that gives it.
	 */
	public List<Pool> getAllPools() {
		List<Pool> pools = new ArrayList<>();
		for (FeatureTrigger trigger : _traits.values())
			for (Pool pool : trigger.getPools()) {
				pool.setSourceLink(trigger.getId());
				pools.add(pool);
			}
		return pools;
	}

	public Optional<Pool> directPoolFetch(String id) {
		return getAllPools().stream().filter(pool -> id.equals(pool.getId())).findFirst();
	}

	/**
	 * Takes the trigger away, as a used-up potion.
	 *
	 * @return whether the creature had it
	 */
	public boolean consumeTrigger(String triggerId) {
		for (Iterator<GenericTrait> it = _traits.values().iterator(); it.hasNext();)
			if (it.next().getId().equals(triggerId)) {
				it.remove();
				return true;
			}
		return false;
	}

	/**
	 * @return the creature's evasion, improved if it has that trait; null without either
	 */
	public Feat_Evasion accessFeat_Evasion() {
		if (_traits.containsKey(IMPROVED_EVASION))
			return new Feat_Evasion(true);
		return _traits.containsKey(EVASION) ? new Feat_Evasion(false) : null;
	}
}
