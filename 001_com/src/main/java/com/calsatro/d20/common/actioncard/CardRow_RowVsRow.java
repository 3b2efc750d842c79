/*
 * A centred row of three labels: the acting side on the right, the verb, then the other side on
 * the left. assignActors fills them from two actor references, each giving its own name, colour
 * and tooltip.
 */
package com.calsatro.d20.common.actioncard;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.ActorReference;
import com.calsatro.d20.dm.DM;

import java.awt.FlowLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A card's first row: who acts, the verb, and on whom, in their colours.
 */
public class CardRow_RowVsRow extends JPanel {
	private static final long serialVersionUID = 1L;

	private final DM _dm;
	private final JLabel _actorA = D20LF.L.label("", SwingConstants.RIGHT, D20LF.F.menu(14));
	private final JLabel _verb = D20LF.L.label("", SwingConstants.CENTER, D20LF.F.common(14));
	private final JLabel _actorB = D20LF.L.label("", SwingConstants.LEFT, D20LF.F.menu(14));

	public CardRow_RowVsRow(DM dm) {
		super(new FlowLayout(FlowLayout.CENTER, 6, 2));
		_dm = dm;
		add(_actorA);
		add(_verb);
		add(_actorB);
	}

	/**
	 * Both sides and the verb change together; the labels keep what they were last given until the
	 * next call.
	 */
	public void assignActors(ActorReference a, ActorReference b, String verb) {
		show(_actorA, a);
		_verb.setText(verb);
		show(_actorB, b);
	}

	private void show(JLabel label, ActorReference actor) {
		label.setText(actor.defineName());
		label.setForeground(actor.defineColor());
		// The DM held since construction is the app the reference builds its tooltip from.
		label.setToolTipText(actor.defineTooltip(_dm));
	}
}
