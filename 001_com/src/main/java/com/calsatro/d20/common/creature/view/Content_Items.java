package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.item.ItemTemplate;
import com.ralvavia.temp_extraction.plugin.feature.model.pool.Pool;

import java.awt.BorderLayout;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;

/**
 * The items the creature carries, each with the charges left in its pools.
 *
 * @param <A> the app that shows it
 */
public class Content_Items<A extends AbstractApp<A>> extends AbstractCreatureContent {
	private static final long serialVersionUID = 1L;

	protected final A _app;
	private final DefaultListModel<String> _items = new DefaultListModel<>();

	public Content_Items(A app, AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		_app = app;
		JList<String> list = new JList<>(_items);
		list.setFont(D20LF.F.common(14));
		list.setVisibleRowCount(4);
		setLayout(new BorderLayout());
		add(D20LF.Pnl.labeled("Items", new JScrollPane(list)), BorderLayout.CENTER);
		refresh();
	}

	@Override
	public void refresh() {
		_items.clear();
		for (ItemTemplate item : accessCreature().getTemplate().getItems().accessItems()) {
			StringBuilder text = new StringBuilder(String.valueOf(item.getName()));
			for (Pool pool : item.getPools())
				text.append(" (").append(pool.getRemainingCharges()).append('/').append(pool.getTotalCharges()).append(')');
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
