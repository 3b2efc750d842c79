package com.calsatro.d20.common.rules;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureTemplate;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Death at the negative of one of the creature's ability scores.
 */
public class DeathCondition_Ability extends DeathConditionRule {
	private static final long serialVersionUID = 1L;

	private String _ability = "Con";

	public String getAbility() {
		return _ability;
	}

	public void setAbility(String ability) {
		_ability = ability;
	}

	@Override
	protected int resolveDeathThreshold(AbstractApp<?> app, CreatureTemplate template) {
		return -template.getAbilityScore(_ability);
	}

	/**
	 * Offers the abilities of the game system in force, or the six standard ones.
	 */
	@Override
	protected JComponent buildContent() {
		String[] names;
		try {
			names = (String[]) Rules.getInstance().getFieldValue("Rules.Ability.NAMES");
		} catch (RuntimeException e) {
			names = new String[] { "Str", "Dex", "Con", "Int", "Wis", "Cha" };
		}
		JComboBox<String> combo = new JComboBox<>(names);
		combo.setSelectedItem(_ability);
		combo.addActionListener(e -> {
			_ability = (String) combo.getSelectedItem();
			fireChanged();
		});
		return combo;
	}

	@Override
	public String toString() {
		return "-Ability";
	}
}
