/*
 * Builds one tab for each class of the working copy whose class template has at least one spell
 * name; each tab pairs a known-spells editor with a prepared-spells editor. The editors' listeners
 * write changes straight into the working copy's class objects. commit then copies the known and
 * prepared lists class by class, matched by name, into the target creature. The whole part hides
 * when no class qualifies.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.creatureclass.GenericCreatureClass;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.common.game.spell.Spells5EPreparedEditor;
import com.calsatro.d20.common.game.spell.SpellsKnownEditor;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * The spells tab of a creature's sheet: for each class with a spell list, the spells the creature
 * knows and those it has prepared.
 */
public class Content_Spells extends AbstractCreatureContent {
	private static final long serialVersionUID = 1L;

	private final AbstractApp<?> _app;
	private final JTabbedPane _tabs = D20LF.Spcl.tabs();

	public Content_Spells(AbstractApp<?> app, AbstractCreatureInPlay creature, boolean editable) {
		super(creature, editable);
		_app = app;
		setLayout(new BorderLayout());
		add(_tabs, BorderLayout.CENTER);
		refresh();
	}

	@Override
	public void refresh() {
		_tabs.removeAll();
		// Run against the app on every refresh, before any class template is read below.
		accessCreature().getTemplate().restoreTransientReferences(_app);
		for (GenericCreatureClass c : accessCreature().getTemplate().getClasses().accessClasses())
			if (null != c.accessClassTemplate() && c.accessClassTemplate().accessSpellUniverse().accessFlattenedSpellNames().length > 0)
				_tabs.addTab(c.accessName(), buildClassTab(c));
		// With no qualifying class the part takes no space on the sheet.
		setVisible(_tabs.getTabCount() > 0);
	}

	/**
	 * "Learn" and "Unlearn" change the known spells, and the prepared ones follow; "Ready" and
	 * "Unready" change the prepared spells.
	 */
	private JComponent buildClassTab(GenericCreatureClass c) {
		JPanel tab = new JPanel(new GridLayout(1, 2, 4, 0));
		SpellsKnownEditor known = new SpellsKnownEditor(c.accessClassTemplate().accessSpellUniverse(), c.accessSpellsKnown());
		known.setActionListener(e -> {
			// After a learn or unlearn, the prepared list is cut to spells still known; prepared
			// {A, B} with B unlearnt becomes {A}. The prepared editor at index 1 is then rebuilt
			// over the new known set.
			List<String> learnt = Arrays.asList(known.accessSpellsKnown());
			c.assignSpellsKnown(known.accessSpellsKnown());
			c.assignSpellsPrepared(Arrays.stream(c.accessSpellsPrepared()).filter(learnt::contains).toArray(String[]::new));
			tab.remove(1);
			tab.add(buildPrepared(c, known.accessKnownUniverse()));
			tab.revalidate();
		});
		tab.add(known);
		tab.add(buildPrepared(c, known.accessKnownUniverse()));
		return tab;
	}

	/**
	 * Any known spell of level 1 and up may be prepared.
	 */
	private Spells5EPreparedEditor buildPrepared(GenericCreatureClass c, SpellUniverse known) {
		// The cap is the number of known spells of levels 1 to 9, so 5 such spells plus 3 cantrips
		// give 5; the starting choice is the stored prepared list intersected with the known set.
		int max = known.spawnForLevels(1, 9).accessFlattenedSpellNames().length;
		Spells5EPreparedEditor prepared = new Spells5EPreparedEditor(known, known.spawnIntersection(c.accessSpellsPrepared()), max, 0, true);
		prepared.setActionListener(e -> c.assignSpellsPrepared(prepared.accessSpellsChosen()));
		return prepared;
	}

	@Override
	public void commit(AbstractCreatureInPlay creature) {
		for (GenericCreatureClass c : accessCreature().getTemplate().getClasses().accessClasses()) {
			// A class with no class of the same name in the target is skipped.
			GenericCreatureClass target = creature.getTemplate().getClasses().accessClass(c.accessName());
			if (null != target) {
				target.assignSpellsKnown(c.accessSpellsKnown());
				target.assignSpellsPrepared(c.accessSpellsPrepared());
			}
		}
	}
}
