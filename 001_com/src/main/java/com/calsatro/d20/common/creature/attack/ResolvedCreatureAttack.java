package com.calsatro.d20.common.creature.attack;

/**
 * A declared attack with its rolls: the die to hit, the die to confirm a critical, and whether it
 * threatens and crits.
 */
public class ResolvedCreatureAttack {
	private final DeclaredCreatureAttack _attack;
	private final int _hitRoll;
	private final int _critRoll;
	private final boolean _threat;
	private final boolean _crit;

	public ResolvedCreatureAttack(DeclaredCreatureAttack attack, int hitRoll, int critRoll, boolean threat, boolean crit) {
		_attack = attack;
		_hitRoll = hitRoll;
		_critRoll = critRoll;
		_threat = threat;
		_crit = crit;
	}

	public DeclaredCreatureAttack getAttack() {
		return _attack;
	}

	public int getHitRoll() {
		return _hitRoll;
	}

	public int getCritRoll() {
		return _critRoll;
	}

	public boolean isThreat() {
		return _threat;
	}

	public boolean isCrit() {
		return _crit;
	}
}
