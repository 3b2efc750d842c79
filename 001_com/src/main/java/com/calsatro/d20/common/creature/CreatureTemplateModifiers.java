/*
 * Collects modifiers from effects in a three-level map: group, then modify target, then individual
 * contribution values. It sums these for abilities, saves and armor class, and also keeps a list
 * of status names. The ability, save and AC getters read target names from the Rules singleton and
 * use fallback names when that lookup throws. Each returns one summed byte per name, in the order
 * the names were read. getSumForModTarget is the shared lookup the other accessors build on.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.Rules;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CreatureTemplateModifiers implements Serializable {
	private static final long serialVersionUID = -2279470405636079171L;

	/**
	 * Missing groups or targets count as zero in every sum.
	 */
	private Map<String, Map<String, Map<String, Integer>>> effectsImpactedDeltaPerRound = new HashMap<String, Map<String, Map<String, Integer>>>();
	private List<String> statuses = new ArrayList<String>();
	private boolean useMaxDex;

	public Map<String, Map<String, Map<String, Integer>>> getEffectsImpactedDeltaPerRound() {
		return effectsImpactedDeltaPerRound;
	}

	public void setEffectsImpactedDeltaPerRound(Map<String, Map<String, Map<String, Integer>>> effectsImpactedDeltaPerRound) {
		this.effectsImpactedDeltaPerRound = effectsImpactedDeltaPerRound;
	}

	public byte[] getAbilityScoreMods() {
		String[] ABILITYNAMES = new String[0];
		try {
			ABILITYNAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (Exception e) {
			ABILITYNAMES = new String[] { "Str", "Dex", "Con", "Int", "Wis", "Cha" };
		}
		// Each sum is cast to byte, so totals outside -128 to 127 wrap; for example, 130 becomes
		// -126.
		final byte[] abilitiesMods = new byte[ABILITYNAMES.length];
		for (int i = 0; i < ABILITYNAMES.length; i++) {
			abilitiesMods[i] = (byte) getSumForModTarget("Ability", ABILITYNAMES[i]);
		}
		return abilitiesMods;
	}

	public byte[] getSaveMods() {
		String[] SAVE_NAMES = new String[0];
		try {
			SAVE_NAMES = (String[]) Rules.getInstance().getFieldValue("Rules.Save.NAMES");
		} catch (Exception e) {
			// With no save names the result is an empty array.
			SAVE_NAMES = new String[] {};
		}
		final byte[] abilitiesMods = new byte[SAVE_NAMES.length];
		for (int i = 0; i < SAVE_NAMES.length; i++) {
			abilitiesMods[i] = (byte) getSumForModTarget("Saving Throw", SAVE_NAMES[i]);
		}
		return abilitiesMods;
	}

	public byte[] getACMods() {
		String[] AC_NAMES = new String[0];
		// The flag is set before the lookup and is true on either path.
		useMaxDex = true;
		try {
			AC_NAMES = ((List<String>) Rules.getInstance().invokeMethod("Rules.ModifyGroupsAndTargets.getGroup", "AC")).toArray(new String[0]);
		} catch (Exception e) {
			AC_NAMES = new String[] {};
			useMaxDex = true;
		}
		final byte[] acMods = new byte[AC_NAMES.length];
		for (int i = 0; i < AC_NAMES.length; i++) {
			acMods[i] = (byte) getSumForModTarget("AC", AC_NAMES[i]);
		}
		return acMods;
	}

	/**
	 * Any total of zero or below is reported as -1: a summed Max Dex of 3 returns 3, while 0 or -2
	 * returns -1.
	 */
	public short getMaxDex() {
		final short maxDex = (short) getSumForModTarget("AC", "Max Dex");
		if (maxDex > 0)
			return (short) getSumForModTarget("AC", "Max Dex");
		else
			return -1;
	}

	public boolean getUseMaxDex() {
		return useMaxDex;
	}

	@Deprecated
	public List<String> getStatuses() {
		return statuses;
	}

	@Deprecated
	public void setStatuses(List<String> statuses) {
		this.statuses = statuses;
	}

	/**
	 * Keeps the list free of duplicates; removeStatus removes one occurrence.
	 */
	public void addStatus(String status) {
		if (!statuses.contains(status))
			statuses.add(status);
	}

	public void removeStatus(String status) {
		statuses.remove(status);
	}

	public Set<String> getUniqueStatuses() {
		return new HashSet<String>(statuses);
	}

	/**
	 * Drops both effects and statuses, whereas clearKeepStatus drops only the effects.
	 */
	public void clear() {
		effectsImpactedDeltaPerRound.clear();
		statuses.clear();
	}

	public void clearKeepStatus() {
		effectsImpactedDeltaPerRound.clear();
	}

	public Map<String, Map<String, Integer>> getGroup(String group) {
		// Returns null both when nothing is stored and when the group is absent, so callers must
		// check for null.
		if (effectsImpactedDeltaPerRound.isEmpty())
			return null;
		return effectsImpactedDeltaPerRound.get(group);
	}

	public int getSumForModTarget(final String group, final String modifyTarget) {
		int sum = 0;
		if (effectsImpactedDeltaPerRound.containsKey(group)) {
			final Map<String, Map<String, Integer>> map = effectsImpactedDeltaPerRound.get(group);
			if (map.containsKey(modifyTarget)) {

				for (Integer val : map.get(modifyTarget).values()) {
					sum += val;
				}
			}
		}
		return sum;

	}

	public void clearModTarget(final String group, final String modifyTarget) {
		if (effectsImpactedDeltaPerRound.containsKey(group)) {
			final Map<String, Map<String, Integer>> groupMap = effectsImpactedDeltaPerRound.get(group);
			if (groupMap.containsKey(modifyTarget)) {

				Map<String, Integer> thing = groupMap.get(modifyTarget);
				// zero every contribution while keeping its key
				for (Map.Entry<String, Integer> entry : thing.entrySet()) {
					entry.setValue(0);
				}
				// The target stays present and maps to the same zeroed map, so sums for it read 0
				// and any holder of that map sees the zeros.
				groupMap.remove(modifyTarget);
				groupMap.put(modifyTarget, thing);
			}
		}
	}
}
