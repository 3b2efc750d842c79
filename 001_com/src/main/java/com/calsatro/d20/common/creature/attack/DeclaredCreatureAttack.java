package com.calsatro.d20.common.creature.attack;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.effect.EffectModifiers;
import com.calsatro.d20.common.rules.ArmorClassModifiers;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.dm.DM;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An attack a creature makes on a target, as declared by the judge or a player.
 */
public class DeclaredCreatureAttack implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * How the attack is made.
	 */
	public static class Options implements Serializable {
		private static final long serialVersionUID = 1L;

		private boolean _flank;

		public boolean isFlank() {
			return _flank;
		}

		public void setFlank(boolean flank) {
			_flank = flank;
		}
	}

	private final AbstractCreatureInPlay _attacker;
	private final CreatureAttack _attack;
	private final Target_Abstract _target;
	private final Options _options = new Options();
	private boolean _markedPlayer;

	public DeclaredCreatureAttack(AbstractCreatureInPlay attacker, CreatureAttack attack, Target_Abstract target) {
		_attacker = attacker;
		_attack = attack;
		_target = target;
	}

	public AbstractCreatureInPlay getAttacker() {
		return _attacker;
	}

	public CreatureAttack getAttack() {
		return _attack;
	}

	public Target_Abstract getTarget() {
		return _target;
	}

	public Options getOptions() {
		return _options;
	}

	/**
	 * Whether a player declared it.
	 */
	public boolean isMarkedPlayer() {
		return _markedPlayer;
	}

	public void markPlayer() {
		_markedPlayer = true;
	}

	public String formatName() {
		return _attack.getName();
	}

	/**
	 * The attack's bonus to hit; flanking adds 2.
	 */
	public int resolveToHit(DM dm) {
		return _attack.getToHit().getValue() + (_options.isFlank() ? 2 : 0);
	}

	/**
	 * @return the armour class to beat, with what the effects on the creature add; 10 for a target
	 *         that is not a creature
	 */
	public int resolveDefenseValue(DM dm) {
		if (!(_target instanceof Target_CreatureInPlay))
			return 10;
		AbstractCreatureInPlay creature = ((Target_CreatureInPlay) _target).accessTarget();
		return new ArmorClassModifiers(creature.getTemplate(), EffectModifiers.getFinalACModifiers(creature)).resolveNormal_Modified();
	}

	/**
	 * The defence as the log shows it: "AC 15".
	 */
	public String resolveDefense(DM dm) {
		return "AC " + resolveDefenseValue(dm);
	}

	/**
	 * Fresh copies of the attack's damage parts, to be rolled.
	 */
	public List<CreatureAttackDamage> resolveDamages(DM dm) {
		List<CreatureAttackDamage> damages = new ArrayList<>();
		for (CreatureAttackDamage damage : _attack.getDamages())
			damages.add(new CreatureAttackDamage(damage));
		return damages;
	}
}
