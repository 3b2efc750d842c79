/*
 * Checks SpellUniverse lookups, set operations and listings, and the two spell picker editors. A
 * judge and a joined player are started once in hostAndJoin and shared by all tests through static
 * fields. The first test also replaces the judge's feature library and forces the player to sync.
 * After that, a universe built from fixed spells reports the library's level for a spell the
 * library enables. The editor tests show each editor in its own frame, click spells by name, and
 * record the action command each click fires.
 */
package com.calsatro.d20.common.live;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.calsatro.d20.common.game.spell.GenericSpell;
import com.calsatro.d20.common.game.spell.SpellNotFoundException;
import com.calsatro.d20.common.game.spell.SpellUniverse;
import com.calsatro.d20.common.game.spell.Spells5EPreparedEditor;
import com.calsatro.d20.common.game.spell.SpellsKnownEditor;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.pc.PC;
import com.ralvavia.temp_extraction.plugin.feature.model.FeatureBehavior;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The spell universe on a player who has the judge's library, and the two spell pickers.
 */
class SpellTest {
	/**
	 * These are set once before all tests. The first test changes the judge's feature library
	 * through them.
	 */
	private static DM _dm;
	private static PC _pc;

	@BeforeAll
	static void hostAndJoin() throws Exception {
		_dm = new DM();
		_pc = Gui.hostAndJoin(_dm, "Spells");
	}

	/**
	 * The level is narrowed to a byte, so it must lie between -128 and 127.
	 */
	private static GenericSpell spell(String name, int level) {
		return new GenericSpell(name, (byte) level);
	}

	/**
	 * The behaviour carries the spell's name and the spell itself, plus the flag that decides
	 * whether the library's version takes effect.
	 */
	private static FeatureBehavior behavior(GenericSpell spell, boolean enabled) {
		FeatureBehavior b = new FeatureBehavior();
		b.setName(spell.accessName());
		b.setFeature(spell);
		b.setEnabled(enabled);
		return b;
	}

	@Test
	void universeLooksUpIntersectsComplementsListsByLevelAndPrefersTheLibrarysSpell() throws Exception {
		SpellUniverse u = new SpellUniverse(List.of(spell("Light", 0), spell("Magic Missile", 1), spell("Fireball", 3), spell("Haste", 3)));
		// Lookup ignores case, and a name the universe lacks throws SpellNotFoundException instead
		// of returning null.
		assertEquals(1, u.accessSpell("Magic MISSILE").accessLevel());
		assertThrows(SpellNotFoundException.class, () -> u.accessSpell("wish"));

		// Names come back lowercased and sorted. The results also include sleep, which was not in
		// the list given to the constructor, so the universe holds more than that list.
		assertArrayEquals(new String[] { "light", "sleep" }, u.spawnIntersection(new String[] { "LIGHT", "Sleep" }).accessFlattenedSpellNames());
		assertArrayEquals(new String[] { "haste", "magic missile", "sleep" }, u.spawnComplement(new String[] { "Light", "Fireball" }).accessFlattenedSpellNames());
		// spawnLevelList maps each byte level to its lowercased names. The levels given to the
		// constructor are kept, and sleep is at level 0.
		assertEquals(Map.of((byte) 0, List.of("light", "sleep"), (byte) 1, List.of("magic missile"), (byte) 3, List.of("fireball", "haste")), u.spawnLevelList());
		// Both bounds are inclusive: levels 1 and 3 give fireball and haste at 3 and magic missile
		// at 1.
		assertArrayEquals(new String[] { "fireball", "haste", "magic missile" }, u.spawnForLevels(1, 3).accessFlattenedSpellNames());
		// haste, which the universe knows, keeps its level 3. slow and fly come back at 3 and 4,
		// and every name comes back lowercased.
		GenericSpell[] spawned = u.spawn(new String[] { "Haste", "Slow", "Fly" }, (byte) 2, 2);
		assertEquals(List.of("haste 3", "slow 3", "fly 4"), Arrays.stream(spawned).map(s -> s.accessName() + " " + s.accessLevel()).collect(java.util.stream.Collectors.toList()));

		// The library now holds an enabled magic missile at level 2 and a disabled Light at level
		// 5.
		_dm.accessCommonDataSyncManager().getFeatureLibraryCommonData().setBehaviors(new ArrayList<>(List.of(behavior(spell("magic missile", 2), true), behavior(spell("Light", 5), false))));
		// The player's copy of the library is synced before the lookups, which run on the player's
		// side.
		_pc.accessCommonDataSyncManager().forceUpdate();
		// The enabled library entry wins, so magic missile reports 2 rather than its own 1. The
		// disabled entry is ignored, so light stays at 0.
		assertEquals(2, u.accessSpell("Magic Missile").accessLevel());
		assertEquals(0, u.accessSpell("light").accessLevel());
	}

	/**
	 * The editor is packed and made visible on the event thread before any spell is clicked.
	 */
	private static void show(JComponent editor) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame("Spells");
			frame.add(editor);
			frame.pack();
			frame.setVisible(true);
		});
	}

	@Test
	void preparedEditorMovesSpellsBetweenPreparedAndKnownAndItsTitleFollows() throws Exception {
		SpellUniverse known = new SpellUniverse(List.of(spell("Light", 0), spell("Magic Missile", 1), spell("Shield", 1), spell("Fireball", 3)));
		// Going by the title, 3 is the preparation limit and 2 the cantrip limit. Light is a
		// cantrip and does not count, so the one prepared magic missile leaves 2 of 3.
		Spells5EPreparedEditor editor = new Spells5EPreparedEditor(known, new String[] { "Magic Missile", "Light" }, 3, 2, true);
		List<String> fired = new ArrayList<>();
		editor.setActionListener(e -> fired.add(e.getActionCommand()));
		show(editor);
		// The title is read from the first child's TitledBorder. Later assertions read the same
		// border object, so its title is updated in place.
		TitledBorder title = (TitledBorder) ((JComponent) editor.getComponent(0)).getBorder();
		assertEquals("Spells Prepared ( 2 of 3 remaining; No more than 2 cantrips )", title.getTitle());

		// Clicking fireball prepares it: magic missile and fireball count, which leaves 1 of 3,
		// and the cantrip note drops from the title.
		Gui.clickSpell(Spells5EPreparedEditor.class, "fireball");
		assertArrayEquals(new String[] { "light", "magic missile", "fireball" }, editor.accessSpellsKnown());
		assertEquals("Spells Prepared ( 1 of 3 remaining)", title.getTitle());
		Gui.clickSpell(Spells5EPreparedEditor.class, "light");
		Gui.clickSpell(Spells5EPreparedEditor.class, "magic missile");
		// The prepare fires Ready, and each unprepare fires Unready.
		assertEquals(List.of("Ready", "Unready", "Unready"), fired);
		assertArrayEquals(new String[] { "fireball" }, editor.accessSpellsChosen());
		// Only fireball is left, so 2 of 3 remain.
		assertEquals("Spells Prepared ( 2 of 3 remaining)", title.getTitle());
	}

	@Test
	void knownEditorLearnsAndUnlearnsSpells() throws Exception {
		SpellUniverse universe = new SpellUniverse(List.of(spell("Light", 0), spell("Sleep", 1), spell("Haste", 3)));
		// The known editor starts with Sleep learned. Clicking an unknown spell learns it, and
		// clicking a known one unlearns it.
		SpellsKnownEditor editor = new SpellsKnownEditor(universe, new String[] { "Sleep" });
		List<String> fired = new ArrayList<>();
		editor.setActionListener(e -> fired.add(e.getActionCommand()));
		show(editor);

		Gui.clickSpell(SpellsKnownEditor.class, "haste");
		Gui.clickSpell(SpellsKnownEditor.class, "sleep");
		assertEquals(List.of("Learn", "Unlearn"), fired);
		assertArrayEquals(new String[] { "haste" }, editor.accessSpellsKnown());
		// The possible universe holds the spells not yet known: light, and sleep again after it
		// was unlearned. Haste is left out because it is now known.
		assertArrayEquals(new String[] { "light", "sleep" }, editor.accessPossibleUniverse().accessFlattenedSpellNames());
	}
}
