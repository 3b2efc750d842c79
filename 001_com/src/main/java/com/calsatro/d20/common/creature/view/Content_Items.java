package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The items the creature carries, each with the charges left in its pools and whether it is
 * equipped: the features put on by the item are in effect on the creature. Where the sheet is
 * editable, "Equip / Unequip" equips the selected item on the creature in the game, or unequips it,
 * at once.
 *
 * @param <A> the app that shows it
 */
public class Content_Items<A extends AbstractApp<A>> extends AbstractCreatureContent {
	private static final long serialVersionUID = 1L;

	protected final A _app;
	private final long _originalUIN;
	private final DefaultListModel<String> _items = new DefaultListModel<>();

	public Content_Items(A app, AbstractCreatureInPlay creature, long originalUIN, boolean editable) {
		super(creature, editable);
		_app = app;
		_originalUIN = originalUIN;
		JList<String> list = new JList<>(_items);
		list.setFont(D20LF.F.common(14));
		list.setVisibleRowCount(4);
		setLayout(new BorderLayout());
		add(D20LF.Pnl.labeled("Items", new JScrollPane(list)), BorderLayout.CENTER);
		if (editable) {
			JButton equip = new JButton("Equip / Unequip");
			equip.addActionListener(e -> toggle(list));
			add(equip, BorderLayout.SOUTH);
		}
		refresh();
	}

	private boolean isEquipped(AbstractCreatureInPlay creature, ItemTemplate item) {
		return creature.getAppliedFeatureBehaviorList().stream().anyMatch(a -> item.getId().equals(a.getFeatureBehaviorInProgress().getParentTriggerId()));
	}

	/**
	 * Applies the features of the item's "On Equip" pools to the creature in the game, or cancels
	 * those it put on; the feature manager sends the game to the players.
	 */
	private void toggle(JList<String> list) {
		int index = list.getSelectedIndex();
		if (index < 0)
			return;
		AbstractCreatureInPlay creature = _app.accessCreature(_originalUIN);
		ItemTemplate item = creature.getTemplate().getItems().accessItems().get(index);
		if (isEquipped(creature, item))
			_app.accessFeatureBehaviorManager().runSilentCancelProcedure(creature, item);
		else
			_app.accessFeatureBehaviorManager().runApplySilentProcedure(creature, item);
		refresh();
		list.setSelectedIndex(index);
	}

	@Override
	public void refresh() {
		_items.clear();
		AbstractCreatureInPlay creature = _app.accessCreature(_originalUIN);
		for (ItemTemplate item : creature.getTemplate().getItems().accessItems()) {
			StringBuilder text = new StringBuilder(String.valueOf(item.getName()));
			for (Pool pool : item.getPools())
				text.append(" (").append(pool.getRemainingCharges()).append('/').append(pool.getTotalCharges()).append(')');
			if (isEquipped(creature, item))
				text.append(" - equipped");
			_items.addElement(text.toString());
		}
	}

	/**
	 * The list only shows the items; there is nothing to write back.
	 */
	@Override
	public void commit(AbstractCreatureInPlay creature) {
	}
}
