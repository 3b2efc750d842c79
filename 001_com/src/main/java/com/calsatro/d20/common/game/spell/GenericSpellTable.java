/*
 * Shows a spell list as a read-only, single-selection table of level and name, backed by a private
 * model list; assignSpells replaces the list, addSpell and removeSpell edit it, and each change
 * fires a full refresh. A click on a row passes that row's spell to the listener, if one is set.
 */
package com.calsatro.d20.common.game.spell;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * The spells of a universe by level and name; a click on one tells the activation listener.
 */
public class GenericSpellTable extends JTable {
	private final SpellModel _model = new SpellModel();
	private SpellActivationListener _listener;

	public GenericSpellTable(SpellUniverse universe) {
		// The model must be installed first, because column 0 for the width cap comes from the
		// column model built from it.
		setModel(_model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		getTableHeader().setReorderingAllowed(false);
		getColumnModel().getColumn(0).setMaxWidth(60);
		assignSpells(universe);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 for a click below the last row, which is ignored; with no
				// row sorter set, the view row indexes the model list directly.
				if (row >= 0 && null != _listener)
					_listener.recognizeSpellActivated(_model._spells.get(row));
			}
		});
	}

	public void setSpellActivationListener(SpellActivationListener listener) {
		_listener = listener;
	}

	public void assignSpells(SpellUniverse universe) {
		_model._spells.clear();
		// Kept in the universe's flattened order, not re-sorted.
		_model._spells.addAll(Arrays.asList(universe.accessFlattenedSpells()));
		_model.fireTableDataChanged();
	}

	public void addSpell(GenericSpell spell) {
		if (_model._spells.contains(spell))
			return;
		_model._spells.add(spell);
		// Re-sorted by level, then name, through GenericSpell.compareTo.
		Collections.sort(_model._spells);
		_model.fireTableDataChanged();
	}

	public void removeSpell(GenericSpell spell) {
		_model._spells.remove(spell);
		_model.fireTableDataChanged();
	}

	public List<GenericSpell> accessSpells() {
		// A copy, so callers cannot change the table's rows through it.
		return new ArrayList<>(_model._spells);
	}

	public String[] accessSpellNames() {
		return _model._spells.stream().map(GenericSpell::accessName).toArray(String[]::new);
	}

	private static class SpellModel extends AbstractTableModel {
		private final List<GenericSpell> _spells = new ArrayList<>();

		@Override
		public int getRowCount() {
			return _spells.size();
		}

		@Override
		public int getColumnCount() {
			return 2;
		}

		@Override
		public String getColumnName(int column) {
			return column == 0 ? "Level" : "Spell";
		}

		@Override
		public Object getValueAt(int row, int column) {
			GenericSpell spell = _spells.get(row);
			return column == 0 ? (Object) spell.accessLevel() : spell.accessName();
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return false;
		}
	}
}
