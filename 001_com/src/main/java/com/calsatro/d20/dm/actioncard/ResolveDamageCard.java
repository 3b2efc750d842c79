/*
 * Shows and applies the damage of an attack that has already been resolved to-hit. The constructor
 * fills the actor row and rolls every damage once. It then builds one damage row per damage, each
 * using the target's damage reduction, inside a paged area. For attacks marked as a player's, when
 * players are trusted, onPostBuildContent starts a timer that clicks OK after the trusted delay.
 * commit starts from the hit text built by updateGameLog_Hit, applies each damage to the target as
 * hurt or heal, and sums them for one HP animation. It then writes one log entry and broadcasts
 * the game.
 */
package com.calsatro.d20.dm.actioncard;

import com.sengent.common.threading.SafeRunnable;
import com.calsatro.d20.LAF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.actioncard.PagedRowsArea;
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.attack.ResolvedCreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogEntryToken_Dice;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.common.target.Target_Abstract;
import com.calsatro.d20.common.target.Target_CreatureInPlay;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.laf.TimerWithCancelLogic;
import com.sengent.common.control.exception.UserVisibleException;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class ResolveDamageCard extends ActionCard {

	/**
	 * Row count handed to the paged damage area.
	 */
	private static final int NUM_ROWS = 5;

	private final DM _dm;

	private final CardRow_RowVsRow _rowActors;

	private final PagedRowsArea _rowsDamage;

	private final ArrayList<CreatureAttackDamage> _damages;

	private final ResolvedCreatureAttack _attack;

	private final StringBuffer _damageRolls;

	public ResolveDamageCard(DM dm, ResolvedCreatureAttack attack) {
		this._dm = dm;

		this._rowActors = new CardRow_RowVsRow(this._dm);

		this._rowsDamage = new PagedRowsArea(NUM_ROWS);

		this._damages = new ArrayList<CreatureAttackDamage>();

		this._attack = attack;

		// Shared helper fills the attacker-versus-target row the same way the attack card does.
		ResolveAttackCard.assignAttackActors(dm, this._attack.getAttack(), this._rowActors);

		this._damages.clear();
		// Each damage is rolled once, here, before its row is built, so the rows show these rolls.
		// _damageRolls joins the rolls with ", ", for example "2d6:7, 1d4:3".
		this._damages.addAll(attack.getAttack().resolveDamages(this._dm));
		this._damageRolls = new StringBuffer("");
		for (CreatureAttackDamage damage : this._damages) {
			damage.rollRawDamage(attack);
			if (this._damageRolls.length() > 0) {
				this._damageRolls.append(", ").append(damage.getRolls());
			} else {
				this._damageRolls.append(damage.getRolls());
			}
		}

		System.out.println(">> " + this._damageRolls);

		Target_Abstract target = this._attack.getAttack().getTarget();
		// DR stays null when the target is not a creature in play; every row gets the same DR.
		CreatureDamageReduction DR = target instanceof Target_CreatureInPlay ? ((Target_CreatureInPlay) target).getTemplate().getDR() : null;

		{
			ArrayList<JComponent> damages = new ArrayList<JComponent>(this._damages.size());
			for (CreatureAttackDamage dmg : this._damages) {
				CardRow_AttackDamage row = new CardRow_AttackDamage(dm);
				row.assignDamage(dmg, DR);
				damages.add(row);
			}
			this._rowsDamage.assignRows(damages);
		}
	}

	@Override
	protected void onPostBuildContent() {
		// Auto-resolving needs both conditions; otherwise the card waits for the DM to press OK.
		if (this._attack.getAttack().isMarkedPlayer() && this._dm.accessPreferences().arePlayersTrusted()) {
			SafeRunnable callback = new SafeRunnable("ResolveDamage") {
				@Override
				protected void safeRun() {
					// Stops a timer that fires after the card is no longer current from pressing
					// OK.
					if (isObsolete())
						return;

					accessOK().doClick();
				}
			};
			// The preference is in seconds and is multiplied to milliseconds, so 3 becomes 3000.
			new TimerWithCancelLogic(accessView().blocker(), "Resolving Damage", callback, this._dm.accessPreferences().peekTrustedPlayerDelay() * 1000);
		}
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK() };
	}

	@Override
	protected JComponent buildCenter() {
		JPanel area = LAF.Area.clear();
		area.add(this._rowActors, BorderLayout.NORTH);
		area.add(this._rowsDamage, BorderLayout.CENTER);

		return area;
	}

	@Override
	protected void commit() throws UserVisibleException {
		// The hit text ends with " for ", ready for the first damage amount.
		ArrayList<GameLogEntryToken> tokens = updateGameLog_Hit();

		boolean isFirstDamage = true;
		final Target_Abstract target = this._attack.getAttack().getTarget();

		int totalDamageDealt = 0;

		for (CreatureAttackDamage damage : this._damages) {
			// A disabled damage counts as 0, but it still passes through
			// commitWhenTargetIsCreature, so it is applied as hurt(0) and logged.
			int damageDealt = damage.isEnabled() ? damage.accessFinalDamage() : 0;
			// Negative amounts lower the total, so 7 damage plus -3 gives one animation of 4.
			totalDamageDealt += damageDealt;
			// The first damage is always logged. A later damage marked "Critical" that dealt 0 is
			// skipped, but its 0 has already been added to the total.
			if (isFirstDamage) {
				commitWhenTargetIsCreature(tokens, damage, target, damageDealt);
			} else {
				if (damage.hasQuality("Critical") && damageDealt == 0) {
					// a critical bonus that dealt nothing is left out of the log
				} else {
					tokens.add(GameLogTokenFactory.buildText(" plus "));
					commitWhenTargetIsCreature(tokens, damage, target, damageDealt);
				}
			}
			isFirstDamage = false;
		}

		// Population notice and animation happen once for the whole attack, only for creature
		// targets.
		if (target instanceof Target_CreatureInPlay) {
			Target_CreatureInPlay targetCreature = (Target_CreatureInPlay) target;
			this._dm.accessGameNative().notifyPopulationChanged();
			MapAnimationFactory.playHPDelta(this._dm, targetCreature.getUIN(), totalDamageDealt);
		}

		tokens.add(GameLogTokenFactory.buildText("."));

		this._dm.addToGameLog(new GameLogEntry(tokens, "Attacks"));

		if (target instanceof Target_CreatureInPlay)
			this._dm.explainCreatureCondition(((Target_CreatureInPlay) target).accessTarget());

		this._dm.broadcastGame();
	}

	/**
	 * Applies one damage and appends its text. For example, -4 heals the creature by 4 and logs "4
	 * healing (rolls)". Zero counts as damage. A sound plays for every logged damage, so one
	 * commit can play several.
	 */
	private void commitWhenTargetIsCreature(ArrayList<GameLogEntryToken> tokens, CreatureAttackDamage damage, Target_Abstract target, int damageDealt) {
		GameLogColors textColor = GameLogColors.resolveHPDelta(damageDealt);

		if (damageDealt >= 0) {
			if (target instanceof Target_CreatureInPlay) {
				((Target_CreatureInPlay) target).accessTarget().getTemplate().hurt(damageDealt);
			}
			tokens.add(GameLogTokenFactory.buildText(Integer.toString(damageDealt), textColor));
			tokens.add(GameLogTokenFactory.buildText(" damage"));
			tokens.add(GameLogTokenFactory.buildTextSmall(" (" + damage.getRolls() + ")"));
			this._dm.playSoundOnGMandPCs((byte) 61);
		} else {
			if (target instanceof Target_CreatureInPlay) {
				((Target_CreatureInPlay) target).accessTarget().getTemplate().heal(-damageDealt, false);
			}
			tokens.add(GameLogTokenFactory.buildText(Integer.toString(-damageDealt), textColor));
			tokens.add(GameLogTokenFactory.buildText(" healing"));
			tokens.add(GameLogTokenFactory.buildTextSmall(" (" + damage.getRolls() + ")"));
			this._dm.playSoundOnGMandPCs((byte) 62);
		}

	}

	/**
	 * Builds the start of the entry, for example "<attacker> vs. <defense> rolls <dice> for a 17;
	 * hits <target> with <attack> for ".
	 */
	private ArrayList<GameLogEntryToken> updateGameLog_Hit() {
		final DeclaredCreatureAttack declaredAttack = this._attack.getAttack();

		final AbstractCreatureInPlay attacker = declaredAttack.getAttacker();
		final boolean isFlank = this._attack.getAttack().getOptions().isFlank();

		// The "useAD" preference picks the advantage/disadvantage layout over the hit, threat and
		// crit layout.
		boolean useAD = false;
		{
			useAD = this._dm.accessPreferences().accessBoolean("useAD");
		}

		ArrayList<GameLogEntryToken> tokens = new ArrayList<GameLogEntryToken>();

		tokens.add(GameLogTokenFactory.buildCtr(declaredAttack.getAttacker()));
		tokens.add(GameLogTokenFactory.buildText(" vs. " + declaredAttack.resolveDefense(this._dm)));

		tokens.add(GameLogTokenFactory.buildText(" rolls "));

		// Dice are shown openly for player attacks or when the DM shows rolls.
		boolean isPublic = this._attack.getAttack().isMarkedPlayer() || this._dm.showRolls();
		int total = this._attack.getAttack().resolveToHit(this._dm);
		// Both totals add the same to-hit bonus to each die: with bonus 5, hit roll 12 and crit
		// roll 8, this gives 17 and 13.
		int rolls[] = { total + this._attack.getHitRoll(), total + this._attack.getCritRoll() };

		if (useAD) {
			// The flag passed to each total marks which one is the higher, with ties going to the
			// first.
			boolean high = rolls[0] >= rolls[1];
			{
				// Disadvantage is checked first, and the flag that was used is reset. Each flag
				// therefore applies to one logged attack only.
				if (this._dm.accessPreferences().accessBoolean("hasDisadvantage")) {
					tokens.add(GameLogTokenFactory.buildText(" with Disadvantage"));
					this._dm.accessPreferences().assignBoolean("hasDisadvantage", false);
				} else if (this._dm.accessPreferences().accessBoolean("hasAdvantage")) {
					tokens.add(GameLogTokenFactory.buildText(" with Advantage"));
					this._dm.accessPreferences().assignBoolean("hasAdvantage", false);
				}
			}

			tokens.add(GameLogTokenFactory.buildText(" "));

			// A flank shows both d20s and both totals; otherwise only the hit roll is shown.
			if (isFlank) {
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getHitRoll(), attacker, isPublic));
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getCritRoll(), attacker, isPublic));
			} else
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getHitRoll(), attacker, isPublic));

			tokens.add(GameLogTokenFactory.buildText(" for a "));
			tokens.add(new GameLogEntryToken_Dice(rolls[0], isPublic, high));

			if (isFlank) {
				tokens.add(GameLogTokenFactory.buildText(" and "));
				tokens.add(new GameLogEntryToken_Dice(rolls[1], isPublic, !high));
			}

			if (this._attack.isCrit())
				tokens.add(GameLogTokenFactory.buildText("; CRITS "));
			else
				tokens.add(GameLogTokenFactory.buildText("; hits "));
		} else {
			// Crits and threats both show two dice and two totals and differ only in the closing
			// word; a plain hit shows one.
			if (this._attack.isCrit()) {
				tokens.add(GameLogTokenFactory.buildText(" "));
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getHitRoll(), attacker, isPublic));
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getCritRoll(), attacker, isPublic));

				tokens.add(GameLogTokenFactory.buildText(" for a "));
				tokens.add(new GameLogEntryToken_Dice(rolls[0], isPublic, true));
				tokens.add(GameLogTokenFactory.buildText(" and "));
				tokens.add(new GameLogEntryToken_Dice(rolls[1], isPublic, false));

				tokens.add(GameLogTokenFactory.buildText("; CRITS "));
			} else if (this._attack.isThreat()) {
				tokens.add(GameLogTokenFactory.buildText(" "));
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getHitRoll(), attacker, isPublic));
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getCritRoll(), attacker, isPublic));
				tokens.add(GameLogTokenFactory.buildText(" for a "));
				tokens.add(new GameLogEntryToken_Dice(rolls[0], isPublic, true));
				tokens.add(GameLogTokenFactory.buildText(" and "));
				tokens.add(new GameLogEntryToken_Dice(rolls[1], isPublic, false));

				tokens.add(GameLogTokenFactory.buildText("; hit/threats "));
			} else {
				tokens.add(GameLogTokenFactory.buildText(" "));
				tokens.add(GameLogTokenFactory.DiceRolls.d20(this._attack.getHitRoll(), attacker, isPublic));

				tokens.add(GameLogTokenFactory.buildText(" for a "));
				tokens.add(new GameLogEntryToken_Dice(rolls[0], isPublic, true));

				tokens.add(GameLogTokenFactory.buildText("; hits "));
			}
		}

		Target_Abstract target = declaredAttack.getTarget();
		// Creature targets get a creature token, while other targets are shown by their name.
		if (target instanceof Target_CreatureInPlay) {
			tokens.add(GameLogTokenFactory.buildCtr(((Target_CreatureInPlay) target).accessTarget()));
		} else {
			tokens.add(GameLogTokenFactory.buildText(target.declareName()));
		}
		tokens.add(GameLogTokenFactory.buildText(" with "));
		tokens.add(GameLogTokenFactory.buildText(declaredAttack.formatName()));
		tokens.add(GameLogTokenFactory.buildText(" for "));
		return tokens;
	}

	@Override
	public String defineTitle() {
		return "Resolve Damage";
	}

}
