/*
 * Holds a creature's resistance settings for each name the Rules singleton lists under
 * "Rules.ER.LIST", and both applies and formats them. applyElementalResistance walks that list
 * and, for each name found among the attack's qualities, passes the running damage total through
 * applyResistance. Applying and formatting both try a method registered in Rules first. When that
 * call throws, they fall back to built-in arithmetic or text. The map is rebuilt to match the list
 * on construction and after setResistances.
 */
package com.calsatro.d20.common.creature;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CreatureElementalResistance implements Serializable {
	private static final long serialVersionUID = 827858869559327058L;

	private List<String> ERQualities;

	/**
	 * Insertion-ordered, so iteration follows the rules list order; accessResistance also adds
	 * entries for names that are not present.
	 */
	private LinkedHashMap<String, ResistanceModel> _resistancesMap = new LinkedHashMap<String, ResistanceModel>();

	public CreatureElementalResistance() {
		ensureAllNamesPresent();
	}

	/**
	 * Rebuilds the map in list order, keeping existing models for listed names and creating blank
	 * ones for new names; names no longer listed are dropped.
	 */
	private void ensureAllNamesPresent() {
		LinkedHashMap<String, ResistanceModel> full = new LinkedHashMap<String, ResistanceModel>();
		ERQualities = fetchER();
		for (String name : ERQualities) {
			ResistanceModel model = _resistancesMap.containsKey(name) ? _resistancesMap.get(name) : new ResistanceModel();
			full.put(name, model);
		}

		_resistancesMap = full;
	}

	/**
	 * Any exception from the rules lookup yields an empty list, so resistances are then neither
	 * applied nor formatted.
	 */
	public static List<String> fetchER() {
		try {
			@SuppressWarnings("unchecked")
			final List<String> temp = (List<String>) Rules.getInstance().getFieldValue("Rules.ER.LIST");
			return temp;
		} catch (Exception e) {
			return new ArrayList<String>();
		}

	}

	private static int modifyDamageDealt(CreatureAttackDamage damage, int damageDealt, ResistanceModel model, String quality) {
		if (damage.getAttackQualities().contains(quality))
			damageDealt = applyResistance(damageDealt, model);
		return damageDealt;
	}

	/**
	 * Fallback order matters: resistance is subtracted first, vulnerability then adds half of the
	 * reduced value using integer division, and immunity overrides both. For example, 10 damage
	 * with resistance 2 and vulnerability gives 8, then 8 + 4 = 12; with immunity it gives 0.
	 * Resistance larger than the damage gives a negative value.
	 */
	public static int applyResistance(final int damageDealt, ResistanceModel model) {
		int damageDealt2 = damageDealt;
		try {
			damageDealt2 = (Integer) Rules.getInstance().invokeMethod("Rules.ER.applyResistance", damageDealt, model);
		} catch (Exception e) {
			damageDealt2 = damageDealt2 - model.getResistance();
			if (model.isVulnerability())
				damageDealt2 = damageDealt2 + (damageDealt2 / 2);
			if (model.isImmunity())
				damageDealt2 = 0;
		}
		return damageDealt2;
	}

	/**
	 * Damage to a target that is not a creature in play is returned unchanged. Each matching
	 * quality applies its model in turn, so an attack carrying two listed qualities is adjusted
	 * twice. accessResistance may add entries to the target's map.
	 */
	public static int applyElementalResistance(CreatureAttackDamage damage, final Target_Abstract target, int damageDealt) {
		if (target instanceof Target_CreatureInPlay) {
			final CreatureTemplate targetCreature = ((Target_CreatureInPlay) target).getTemplate();
			CreatureElementalResistance ER = targetCreature.getER();
			for (String quality : fetchER()) {
				damageDealt = modifyDamageDealt(damage, damageDealt, ER.accessResistance(quality), quality);
			}
		}
		return damageDealt;
	}

	private void formatDivider(final StringBuffer buf) {
		if (buf.length() > 0)
			buf.append("; ");
	}

	/**
	 * Fallback text joins parts with "; ". For example, an immune model with resistance 5 for name
	 * X yields "Immune X; Resist X 5". A divider is added only when the buffer already holds text,
	 * including text from earlier names.
	 */
	private void formatResistance(String energyName, ResistanceModel model, StringBuffer buf) {
		try {
			Rules.getInstance().invokeMethod("Rules.ER.formatResistance", energyName, model, buf);
		} catch (Exception e) {
			if (model.isImmunity()) {
				formatDivider(buf);
				buf.append("Immune ").append(energyName);
			}

			if (model.isVulnerability()) {
				formatDivider(buf);
				buf.append("Vulnerable ").append(energyName);
			}

			final int resistance = model.getResistance();
			if (resistance != 0) {
				formatDivider(buf);
				buf.append("Resist ").append(energyName).append(' ').append(resistance);
			}
		}
	}

	/**
	 * Returns the stored model itself, so the caller's changes persist; a missing name gets a new
	 * blank model stored under it.
	 */
	public ResistanceModel accessResistance(final String name) {
		ResistanceModel resistance = new ResistanceModel();

		if (_resistancesMap.containsKey(name)) {
			resistance = _resistancesMap.get(name);

		} else {
			_resistancesMap.put(name, resistance);
		}

		return resistance;
	}

	public static final String NO_ER = "none";

	public String formatER() {
		StringBuffer buf = new StringBuffer();
		for (String name : fetchER())
			formatResistance(name, accessResistance(name), buf);

		// No name contributed any text.
		if (buf.length() == 0)
			return NO_ER;

		return buf.toString();
	}

	@Override
	public boolean equals(Object o) {
		// Only this object's keys are checked: each must exist in the other with an equal model,
		// and keys held only by the other are not compared.
		if (o instanceof CreatureElementalResistance) {
			CreatureElementalResistance other = (CreatureElementalResistance) o;
			for (Map.Entry<String, ResistanceModel> entry : this._resistancesMap.entrySet()) {
				ResistanceModel oModel = other._resistancesMap.get(entry.getKey());
				if (null == oModel)
					return false;

				if (!entry.getValue().equals(oModel))
					return false;
			}

			return true;
		}

		return false;
	}

	@Deprecated
	public LinkedHashMap<String, ResistanceModel> getResistances() {
		return _resistancesMap;
	}

	@Deprecated
	public void setResistances(LinkedHashMap<String, ResistanceModel> resistances) {
		// The rebuild that follows replaces the given map with a new one, so later changes to the
		// caller's map are not seen here.
		_resistancesMap = resistances;
		ensureAllNamesPresent();
	}
}
