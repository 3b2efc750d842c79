/*
 * Lets the judge set a list of statuses on several creatures at once. Each box starts ticked only
 * when every target already has that status. commit makes every target match the boxes exactly:
 * ticked statuses are added and unticked ones removed, even from creatures that had them. It then
 * refreshes the game, repaints the map, broadcasts, and logs the ticked statuses.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.actioncard.ActionCard;
import com.calsatro.d20.common.actioncard.CardRow_Actor;
import com.calsatro.d20.common.actioncard.CardRow_RowVsRow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.gamelog.GameLogEntry;
import com.calsatro.d20.common.gamelog.GameLogEntryToken;
import com.calsatro.d20.common.gamelog.GameLogTokenFactory;
import com.calsatro.d20.dm.DM;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Card for the statuses of the creatures in the list, such as Prone: a status ticked here is on
 * every one of them, one unticked is on none.
 */
public class StatusActionCard extends ActionCard {
	/**
	 * Fallback list, used when the rules lookup below throws.
	 */
	private static final String[] STATUSES = { "Blinded", "Confused", "Dazed", "Deafened", "Entangled", "Frightened", "Grappled", AbstractCreatureInPlay.IMMOBILIZED, "Paralyzed", "Prone",
			"Stunned", "Unconscious" };

	private final DM _dm;
	private final ArrayList<AbstractCreatureInPlay> _targetCreatures;
	private final CardRow_RowVsRow _rowMinis;
	/**
	 * Insertion order is kept, so the grid and the log list statuses in the order read.
	 */
	private final Map<String, JCheckBox> _boxes = new LinkedHashMap<>();

	public StatusActionCard(DM dm, ArrayList<AbstractCreatureInPlay> creatures) {
		_dm = dm;
		_targetCreatures = creatures;
		_rowMinis = new CardRow_RowVsRow(dm);
		_rowMinis.assignActors(dm, CardRow_Actor.buildReference(dm, creatures), "Alters");
		String[] statuses;
		try {
			// A RuntimeException from the lookup, including a failed cast to String[], falls back
			// to the fixed list.
			statuses = (String[]) Rules.getInstance().getFieldValue("Rules.Status.NAMES");
		} catch (RuntimeException e) {
			statuses = STATUSES;
		}
		for (String status : statuses)
			_boxes.put(status, new JCheckBox(status, creatures.stream().allMatch(c -> c.getTemplate().getModifiers().getUniqueStatuses().contains(status))));
	}

	@Override
	public String defineTitle() {
		return "Status";
	}

	@Override
	protected JComponent buildCenter() {
		// Three columns with as many rows as needed: 12 statuses give 4 rows.
		JPanel boxes = new JPanel(new GridLayout(0, 3, 4, 2));
		_boxes.values().forEach(boxes::add);
		JPanel area = LAF.Area.clear();
		area.add(_rowMinis, BorderLayout.NORTH);
		area.add(boxes, BorderLayout.CENTER);
		return area;
	}

	@Override
	protected JComponent[] buildCommands() {
		return new JComponent[] { accessOK() };
	}

	@Override
	protected void commit() {
		// Every status in the map is written for every creature, so an unticked box clears that
		// status on all targets.
		for (AbstractCreatureInPlay creature : _targetCreatures)
			for (Map.Entry<String, JCheckBox> box : _boxes.entrySet())
				if (box.getValue().isSelected())
					creature.getTemplate().getModifiers().addStatus(box.getKey());
				else
					creature.getTemplate().getModifiers().removeStatus(box.getKey());
		_dm.accessGameNative().notifyPopulationChanged();
		_dm.accessMapView().repaint();
		_dm.broadcastGame();

		// Ticked names are joined in map order, for example "Prone, Stunned"; with none ticked the
		// log says "no status".
		String on = _boxes.entrySet().stream().filter(e -> e.getValue().isSelected()).map(Map.Entry::getKey).collect(Collectors.joining(", "));
		ArrayList<GameLogEntryToken> tokens = new ArrayList<>();
		tokens.add(GameLogTokenFactory.buildJudge(_dm.accessUsername()));
		tokens.add(GameLogTokenFactory.buildText(" sets "));
		for (Iterator<AbstractCreatureInPlay> i = _targetCreatures.iterator(); i.hasNext();) {
			tokens.add(GameLogTokenFactory.buildCtr(i.next()));
			if (i.hasNext())
				tokens.add(GameLogTokenFactory.buildComma());
		}
		tokens.add(GameLogTokenFactory.buildText(" to " + (on.isEmpty() ? "no status" : on) + "."));
		// Logged under the "Creatures" category.
		_dm.addToGameLog(new GameLogEntry(tokens, "Creatures"));
	}
}
