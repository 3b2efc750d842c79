/*
 * Rolls an attack once, when the card is built, and shows the outcome. The rolls and the hit
 * result are fixed in fields, so every rebuild of the view shows the same result. commit plays the
 * attack animation, then opens the damage card with the resolved attack on a hit, or writes the
 * log line itself on a miss. assignAttackActors is public and static and fills any actor row in
 * the same way.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.attack.ResolvedCreatureAttack;
import com.calsatro.d20.common.dice.D20Check;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Card that rolls an attack to hit against the target's defence. A natural 20 always hits and a
 * natural 1 always misses; a hit in the threat range is confirmed as a critical by a second roll.
 * OK goes on to the damage of a hit, or logs the miss.
 */
public final class ResolveAttackCard extends ActionCard {
	private final DM _dm;
	private final CardRow_RowVsRow _rowActors;
	private final ResolvedCreatureAttack _resolved;
	private final boolean _hit;
	private final int _toHit;
	private final int _defense;

	public ResolveAttackCard(DM dm, DeclaredCreatureAttack attack) {
		_dm = dm;
		_rowActors = new CardRow_RowVsRow(dm);
		assignAttackActors(dm, attack, _rowActors);
		// To-hit and defence are read once here, and the outcome and label both use these stored
		// values.
		_toHit = attack.resolveToHit(dm);
		_defense = attack.resolveDefenseValue(dm);
		// Both d20s are rolled up front; the second only matters when the first is a threat.
		int hitRoll = D20Check.d20();
		int critRoll = D20Check.d20();
		// A natural 20 hits and a natural 1 misses whatever the totals. Otherwise, for example, a
		// roll of 12 with +5 gives 17, which hits a defence of 17 because ties hit.
		_hit = 20 == hitRoll || (1 != hitRoll && hitRoll + _toHit >= _defense);
		// With a threat range of 19, a hit on a natural 19 or 20 is a threat, while a hit on 18 is
		// not.
		boolean threat = _hit && hitRoll >= attack.getAttack().getThreatRange();
		// The confirming roll uses the same to-hit and defence, with no natural-20 or natural-1
		// rule of its own.
		boolean crit = threat && critRoll + _toHit >= _defense;
		_resolved = new ResolvedCreatureAttack(attack, hitRoll, critRoll, threat, crit);
	}

	/**
	 * The attacker attacks the target: a creature, or whatever else by its name.
	 */
	public static void assignAttackActors(DM dm, DeclaredCreatureAttack attack, CardRow_RowVsRow row) {
		Target_Abstract target = attack.getTarget();
		// A creature target is referenced by its UIN. Any other target gets a black reference with
		// no image, whose name and tooltip are both the target's name.
		ActorReference b = target instanceof Target_CreatureInPlay ? new CreatureReference(((Target_CreatureInPlay) target).getUIN(), dm) : new ActorReference() {
			@Override
			public Color defineColor() {
				return Color.BLACK;
			}

			@Override
			public Image defineImage(ImageProvider imgProvider) {
				return null;
			}

			@Override
			public String defineName() {
				return target.declareName();
			}

			@Override
			public String defineTooltip(AbstractApp app) {
				return target.declareName();
			}
		};
		row.assignActors(new CreatureReference(attack.getAttacker(), dm), b, "attacks");
	}

	@Override
	public String defineTitle() {
		return "Resolve Attack";
	}

	@Override
	protected JComponent buildCenter() {
		// Outcomes are checked in order: miss, then critical, then threat, then a plain hit.
		String outcome = !_hit ? "Miss" : _resolved.isCrit() ? "Critical Hit" : _resolved.isThreat() ? "Hit (threat)" : "Hit";
		// A sign is added only for non-negative to-hit values, since a negative value prints its
		// own minus: "12 +5 = 17" or "12 -2 = 10". The defence text here comes from
		// resolveDefense, not from the number used for the roll.
		JLabel roll = D20LF.L.labelCommon(_resolved.getAttack().formatName() + ": " + _resolved.getHitRoll() + " " + (_toHit < 0 ? "" : "+") + _toHit + " = " + (_resolved.getHitRoll() + _toHit)
				+ " vs. " + _resolved.getAttack().resolveDefense(_dm) + ": " + outcome, SwingConstants.CENTER, 16);
		JPanel area = LAF.Area.clear();
		area.add(_rowActors, BorderLayout.NORTH);
		area.add(roll, BorderLayout.CENTER);
		return area;
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK() };
	}

	/**
	 * A hit goes on to its damage card, which logs it; a miss is logged here.
	 */
	@Override
	protected void commit() {
		DeclaredCreatureAttack attack = _resolved.getAttack();
		// The animation plays before the branch, so both hits and misses show it.
		MapAnimationFactory.playAttack(_dm, attack, _hit);
		if (_hit) {
			// Returning here keeps a hit out of this log; the damage card logs it.
			_dm.demandCard(new ResolveDamageCard(_dm, _resolved));
			return;
		}
		// The d20 in the log is public when the attack is marked as a player's or the DM shows
		// rolls.
		boolean isPublic = attack.isMarkedPlayer() || _dm.showRolls();
		ArrayList<GameLogEntryToken> tokens = new ArrayList<>();
		tokens.add(GameLogTokenFactory.buildCtr(attack.getAttacker()));
		tokens.add(GameLogTokenFactory.buildText(" vs. " + attack.resolveDefense(_dm) + " rolls "));
		tokens.add(GameLogTokenFactory.DiceRolls.d20(_resolved.getHitRoll(), attack.getAttacker(), isPublic));
		tokens.add(GameLogTokenFactory.buildText("; misses "));
		Target_Abstract target = attack.getTarget();
		// A creature target is logged as a creature token, and any other target by its name as
		// plain text.
		tokens.add(target instanceof Target_CreatureInPlay ? GameLogTokenFactory.buildCtr(((Target_CreatureInPlay) target).accessTarget()) : GameLogTokenFactory.buildText(target.declareName()));
		tokens.add(GameLogTokenFactory.buildText(" with " + attack.formatName() + "."));
		_dm.addToGameLog(new GameLogEntry(tokens, "Attacks"));
	}
}
