/*
 * Lets the DM change the hit points of a fixed list of creatures by one typed amount. The
 * constructor keeps the target list and builds an actor row and a "Damage" tumbler. assignMini
 * then fills the actor row with either the acting creature or the DM, set against all targets. On
 * commit the tumbler value is read once: zero or more hurts every target, and a negative value
 * heals each one by its magnitude. The game is then broadcast, and commitLog writes one log entry
 * and plays a per-creature HP animation.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_Actor;
import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.actioncard.CardRow_Tumbler;
import com.calsatro.d20.common.creature.attack.CreatureAttack;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserCancelledException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class HurtActionCard extends ActionCard {

	private final DM _dm;
	private final CardRow_RowVsRow _rowMinis;
	private final CardRow_Tumbler _rowTumbler;
	private final CreatureAttack _attack;
	private final ArrayList<AbstractCreatureInPlay> _targetCreatures;

	/**
	 * The list is stored as given, not copied, and both commit and commitLog iterate it, so it
	 * must stay the same between the two.
	 */
	public HurtActionCard(DM dm, ArrayList<AbstractCreatureInPlay> creatures) {
		_dm = dm;

		_targetCreatures = creatures;

		_rowMinis = new CardRow_RowVsRow(_dm);

		// The tumbler is given an action built on the OK button.
		_rowTumbler = new CardRow_Tumbler("Damage", null, new D20LF.ButtonPresserAction(accessOK()));

		_attack = new CreatureAttack();
	}

	public String defineTitle() {
		return "Hurt";
	}

	@Override
	protected JComponent declareComponentToRequestFocus() {
		return this._rowTumbler.accessTumbler();
	}

	protected JComponent buildCenter() {
		JPanel area = LAF.Area.clear();
		area.add(this._rowMinis, BorderLayout.NORTH);
		area.add(PanelFactory.newFloatingPanelV(this._rowTumbler), BorderLayout.CENTER);

		return area;
	}

	/**
	 * A null mini means the DM itself is shown as the one doing the hurting.
	 */
	public void assignMini(AbstractCreatureInPlay mini) {
		ActorReference actorA = null;
		if (mini == null)
			actorA = this._dm;
		else
			actorA = new CreatureReference(mini, this._dm);

		// All targets are folded into one actor reference for the right-hand side of the row.
		ActorReference actorB = CardRow_Actor.buildReference(this._dm, this._targetCreatures);
		this._rowMinis.assignActors(actorA, actorB, "Hurts");
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK() };
	}

	//Positive numbers -> applying hurt. Negative numbers -> applying healing
	protected void commit() throws UserVisibleException, com.sengent.common.control.exception.UserCancelledException {
		// One value applies to every target and is also what gets logged; for example -5 heals
		// each creature by 5.
		final int pain = this._rowTumbler.resolveTumbler(1);
		Iterator<AbstractCreatureInPlay> i = this._targetCreatures.iterator();
		while (i.hasNext()) {
			final AbstractCreatureInPlay creature = i.next();
			// Zero takes the hurt branch, so hurt(0) is called and the hurt sound plays.
			if (pain >= 0) {
				creature.getTemplate().hurt(pain);
				// The sound plays once per commit, only after the last target has been changed.
				if(!i.hasNext())
					this._dm.playSoundOnGMandPCs((byte) 61);
			} else {
				creature.getTemplate().heal(-pain, false);
				if(!i.hasNext())
					this._dm.playSoundOnGMandPCs((byte) 62);
			}
			this._dm.accessGameNative().notifyPopulationChanged();
		}
		// Broadcast happens after every target has been changed and before the log entry is
		// written.
		this._dm.broadcastGame();

		commitLog(pain);
	}

	/**
	 * Builds one entry such as "<judge> hurts A, B for 7 damage.", with commas only between
	 * creatures.
	 */
	private void commitLog(final int pain) {
		final ArrayList<GameLogEntryToken> tokens = new ArrayList<GameLogEntryToken>();

		tokens.add(GameLogTokenFactory.buildJudge(this._dm.accessUsername()));
		tokens.add(GameLogTokenFactory.buildText(" hurts "));
		{
			Iterator<AbstractCreatureInPlay> i = this._targetCreatures.iterator();
			while (i.hasNext()) {
				AbstractCreatureInPlay creature = i.next();
				tokens.add(GameLogTokenFactory.buildCtr(creature));
				if (i.hasNext())
					tokens.add(GameLogTokenFactory.buildComma());
			}
		}
		tokens.add(GameLogTokenFactory.buildText(" for "));
		// A heal is logged as negative damage, for example "for -5 damage.", in the healing colour.
		tokens.add(GameLogTokenFactory.buildText(Integer.toString(pain), GameLogColors.resolveHPDelta(pain)));
		tokens.add(GameLogTokenFactory.buildText(" damage."));

		this._dm.addToGameLog(new GameLogEntry(tokens, "Attacks"));

		// Each creature gets its own condition explanation and an animation showing the same
		// amount.
		for (AbstractCreatureInPlay creature : this._targetCreatures) {
			this._dm.explainCreatureCondition(creature);
			MapAnimationFactory.playHPDelta(this._dm, creature.getUIN(), pain);
		}
	}
}
