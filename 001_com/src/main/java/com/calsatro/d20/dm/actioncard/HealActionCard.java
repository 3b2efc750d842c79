/*
 * Heals a list of creatures by one amount read from a tumbler. The constructor builds the rows,
 * and assignMini fills the actor row. commit heals each target, tells the game the population
 * changed and broadcasts it. It then writes one log line naming every target, and finally explains
 * each creature's condition and plays a hit point animation over it. The list passed in is stored
 * as given and read again in commit.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_Actor;
import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.actioncard.CardRow_Tumbler;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.gamelog.GameLogColors;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.common.map.animation.MapAnimationFactory;
import com.calsatro.d20.dm.DM;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * The twin of HurtActionCard: one typed-in amount heals every creature in the list, up to its
 * maximum hit points.
 */
public class HealActionCard extends ActionCard {
	private final DM _dm;
	private final CardRow_RowVsRow _rowMinis;
	private final CardRow_Tumbler _rowTumbler;
	private final ArrayList<AbstractCreatureInPlay> _targetCreatures;

	public HealActionCard(DM dm, ArrayList<AbstractCreatureInPlay> creatures) {
		_dm = dm;
		_targetCreatures = creatures;
		_rowMinis = new CardRow_RowVsRow(_dm);
		// The tumbler is given an action built on the card's OK button.
		_rowTumbler = new CardRow_Tumbler("Healing", null, new D20LF.ButtonPresserAction(accessOK()));
	}

	@Override
	public String defineTitle() {
		return "Heal";
	}

	@Override
	protected JComponent declareComponentToRequestFocus() {
		// Focus goes to the tumbler so the judge can type the amount straight away.
		return _rowTumbler.accessTumbler();
	}

	@Override
	protected JComponent buildCenter() {
		JPanel area = LAF.Area.clear();
		area.add(_rowMinis, BorderLayout.NORTH);
		area.add(PanelFactory.newFloatingPanelV(_rowTumbler), BorderLayout.CENTER);
		return area;
	}

	/**
	 * A null mini makes the judge the one who heals.
	 */
	public void assignMini(AbstractCreatureInPlay mini) {
		// The DM itself serves as the actor reference when no mini is given.
		ActorReference actorA = null == mini ? _dm : new CreatureReference(mini, _dm);
		_rowMinis.assignActors(actorA, CardRow_Actor.buildReference(_dm, _targetCreatures), "Heals");
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK() };
	}

	@Override
	protected void commit() throws UserVisibleException {
		// One amount is read once and applied to every target, so all of them gain the same hit
		// points.
		final int healing = _rowTumbler.resolveTumbler(1);
		for (AbstractCreatureInPlay creature : _targetCreatures)
			creature.getTemplate().heal(healing, false);
		_dm.playSoundOnGMandPCs((byte) 62);
		// The game is told of the change before it is broadcast, so the players receive the healed
		// state.
		_dm.accessGameNative().notifyPopulationChanged();
		_dm.broadcastGame();

		ArrayList<GameLogEntryToken> tokens = new ArrayList<>();
		tokens.add(GameLogTokenFactory.buildJudge(_dm.accessUsername()));
		tokens.add(GameLogTokenFactory.buildText(" heals "));
		// An iterator is used so that a comma goes between names but not after the last: A, B, C.
		for (Iterator<AbstractCreatureInPlay> i = _targetCreatures.iterator(); i.hasNext();) {
			tokens.add(GameLogTokenFactory.buildCtr(i.next()));
			if (i.hasNext())
				tokens.add(GameLogTokenFactory.buildComma());
		}
		tokens.add(GameLogTokenFactory.buildText(" for "));
		// Healing is passed as a negative delta, the sign used for hit points gained, both for the
		// log colour here and for the map animation below.
		tokens.add(GameLogTokenFactory.buildText(Integer.toString(healing), GameLogColors.resolveHPDelta(-healing)));
		tokens.add(GameLogTokenFactory.buildText(" hit points."));
		_dm.addToGameLog(new GameLogEntry(tokens, "Attacks"));

		// Conditions and animations come after the log entry, one creature at a time.
		for (AbstractCreatureInPlay creature : _targetCreatures) {
			_dm.explainCreatureCondition(creature);
			MapAnimationFactory.playHPDelta(_dm, creature.getUIN(), -healing);
		}
	}
}
