/*
 * Builds one row of a damage card: a tick box, a label with the rolls and qualities, and an
 * editable number. assignDamage first applies damage reduction to the damage object itself. It
 * then shows that object's state and wires the box and the field, so later edits are written back
 * into the same CreatureAttackDamage.
 */
package com.calsatro.d20.dm.actioncard;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.CreatureDamageReduction;
import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.attack.CreatureAttackDamage;
import com.calsatro.d20.dm.DM;
import com.sengent.jadvanced.document.DocumentAdapter;

import java.awt.FlowLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;

/**
 * One rolled damage part on a card: whether it counts, its roll, and the damage dealt, which the
 * judge may change. Damage reduction comes off a part of no energy type.
 */
public class CardRow_AttackDamage extends JPanel {
	private static final long serialVersionUID = 1L;

	private final JCheckBox _enabled = new JCheckBox();
	private final JLabel _roll = D20LF.L.labelCommon("", SwingConstants.LEFT, 14);
	private final JTextField _dealt = D20LF.T.fieldAnyInt("", 16);

	public CardRow_AttackDamage(DM dm) {
		// Rows are left-aligned, with 6 pixels between parts and 1 pixel above and below.
		super(new FlowLayout(FlowLayout.LEFT, 6, 1));
		_dealt.setColumns(4);
		_dealt.setHorizontalAlignment(SwingConstants.CENTER);
		add(_enabled);
		add(_roll);
		add(_dealt);
	}

	public void assignDamage(CreatureAttackDamage damage, CreatureDamageReduction dr) {
		// A part counts as energy when any of its qualities is in the fetched elemental resistance
		// set. Reduction is skipped for energy parts and for parts that have the quality that
		// overcomes it. Otherwise it is subtracted and floored at zero: final 12 with DR 5 gives
		// 7, and final 3 with DR 5 gives 0, not -2.
		boolean energy = damage.getAttackQualities().stream().anyMatch(CreatureElementalResistance.fetchER()::contains);
		if (!energy && null != dr && dr.getAmount() > 0 && !damage.hasQuality(dr.getOvercomeBy()))
			damage.assignFinalDamage(Math.max(0, damage.accessFinalDamage() - dr.getAmount()));
		_enabled.setSelected(damage.isEnabled());
		_enabled.addActionListener(e -> damage.setEnabled(_enabled.isSelected()));
		String qualities = String.join(" ", damage.getAttackQualities());
		// Shows the rolls, followed by a space and the qualities only when there are any; with no
		// qualities it shows the rolls alone.
		_roll.setText(damage.getRolls() + (qualities.isEmpty() ? "" : " " + qualities));
		_dealt.setText(Integer.toString(damage.accessFinalDamage()));
		// Both inserts and removals are watched, so deleting digits updates the damage as well as
		// typing them.
		_dealt.getDocument().addDocumentListener(new DocumentAdapter() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				take(damage);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				take(damage);
			}
		});
	}

	private void take(CreatureAttackDamage damage) {
		String text = _dealt.getText();
		// Only whole numbers with an optional leading minus are taken. While the field is empty or
		// holds just "-" during an edit, the damage keeps its last value.
		if (text.matches("-?\\d+"))
			damage.assignFinalDamage(Integer.parseInt(text));
	}
}
