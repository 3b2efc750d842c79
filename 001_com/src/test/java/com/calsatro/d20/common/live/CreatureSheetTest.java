/*
 * Starts a judge on a fresh temporary campaign and puts creatures into its game through
 * CreateCreatureTask. Each test then drives the creature view window's Swing controls and checks
 * what they write back to the creature's template. Each test builds its own judge with host(), so
 * no state is shared between them. The last two tests cover creature UIN generation and release,
 * and the resistance arithmetic.
 */
package com.calsatro.d20.common.live;

import static com.calsatro.d20.common.live.Gui.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calsatro.d20.common.creature.CreatureElementalResistance;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.common.creature.ResistanceModel;
import com.calsatro.d20.common.creature.view.CreatureViewWindow;
import com.calsatro.d20.dm.CampaignBootstrap_DM;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.creature.CreateCreatureTask;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.game.GameModel;
import com.calsatro.d20.common.item.ItemTemplate;

import java.awt.Point;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Creatures put into the judge's game and edited on their sheet.
 */
class CreatureSheetTest {
	/**
	 * Player connections are turned off before the app starts. The method then waits for the
	 * current map, because the tests read its focus and its creatures straight away.
	 */
	private static DM host() throws Exception {
		DM dm = new DM();
		dm.preventPlayerConnections();
		dm.assignCampaign(new CampaignBootstrap_DM(Files.createTempDirectory("campaign").toFile()));
		dm.doAppInit(null, false);
		await("the blank map", () -> dm.accessMaps().accessCurrentMap());
		return dm;
	}

	/**
	 * The task is only constructed here, and the creature is then found by polling the game for
	 * its name. Names must therefore be unique within a test, or the first match is returned.
	 */
	static CreatureInPlay create(DM dm, String name, boolean active) throws InterruptedException {
		CreatureTemplate template = new CreatureTemplate();
		template.setName(name);
		template.setHPMax(20);
		template.setHP(20);
		new CreateCreatureTask(dm, template, dm.accessAppBlockerView(), active, true);
		return await(name, () -> dm.accessGameNative().getAllCreatures().stream().filter(c -> name.equals(c.getName())).findFirst().orElse(null));
	}

	@Test
	void theSheetEditsDescriptionLabelsAndSheetURL() throws Exception {
		DM dm = host();
		CreatureInPlay orc = create(dm, "Orc", true);
		// An active creature lands on the map's focus point, and the map reports that same
		// instance at that point.
		Point focus = dm.accessMaps().accessCurrentMap().getViewState().getFocus();
		assertEquals(focus, orc.getLocation());
		assertTrue(dm.accessGameNative().isCreatureActive(orc));
		assertSame(orc, dm.accessMaps().accessCurrentMap().getCreature(focus));

		// The window is built and shown on the Swing event thread. invokeAndWait makes sure
		// showing has started before the lookups below run.
		SwingUtilities.invokeAndWait(() -> dm.accessManager_CreatureView().show(orc.getUIN(), CreatureViewWindow.buildDMView(dm, orc, "Game")));
		JTextArea description = await("the description", () -> Gui.find(JTextArea.class, a -> true));
		@SuppressWarnings("unchecked")
		JComboBox<CreatureLabel.Mode> top = await("the top label", () -> Gui.find(JComboBox.class, c -> c.getItemCount() == 5));
		SwingUtilities.invokeAndWait(() -> {
			description.setText("A big orc.");
			top.setSelectedItem(CreatureLabel.Mode.Custom);
			// Custom is selected first because the custom text field is looked up as the enabled
			// field in the combo's own container.
			JTextField custom = Gui.find(JTextField.class, f -> f.getParent() == top.getParent() && f.isEnabled());
			custom.setText("Boss");
			// The sheet URL field is picked as the empty field that is 12 columns wide.
			Gui.find(JTextField.class, f -> f.getText().isEmpty() && f.getColumns() == 12).setText("http://127.0.0.1/sheet.html");
		});
		Gui.click(Gui.button("OK"));
		// The template is only asserted once the window has closed after OK, which is when the
		// edits have been written back.
		await("the sheet closed", () -> !dm.accessManager_CreatureView().isShowing(orc.getUIN()));

		assertEquals("A big orc.", orc.getTemplate().getDescription());
		assertEquals(CreatureLabel.Mode.Custom, orc.getTemplate().getTopLabel().getMode());
		assertEquals("Boss", orc.getTemplate().getTopLabel().getCustom());
		assertEquals("http://127.0.0.1/sheet.html", orc.getTemplate().getCustomSheetURL());

		CreatureElementalResistance er = orc.getTemplate().getER();
		er.accessResistance("Fire").setImmunity(true);
		er.accessResistance("Cold").setResistance(5);
		// With Cold resisted by 5 and Fire immune, the formatted line reads "Resist Cold 5; Immune
		// Fire".
		assertEquals("Resist Cold 5; Immune Fire", er.formatER());

		// A freshly built view must read the saved URL back from the template.
		SwingUtilities.invokeAndWait(() -> dm.accessManager_CreatureView().show(orc.getUIN(), CreatureViewWindow.buildDMView(dm, orc, "Game")));
		await("the URL reloaded", () -> Gui.find(JTextField.class, f -> "http://127.0.0.1/sheet.html".equals(f.getText())));
	}

	@Test
	void theSheetEquipsAndUnequipsAnItemWhoseFeatureGivesAnAttack() throws Exception {
		DM dm = host();
		CreatureInPlay knight = create(dm, "Knight", true);
		ItemTemplate sword = new ItemTemplate();
		sword.setName("Sword");
		sword.getPools().add(FeatureEffectsTest.onEquipFlameBlade(knight));
		knight.getTemplate().getItems().accessItems().add(sword);

		SwingUtilities.invokeAndWait(() -> dm.accessManager_CreatureView().show(knight.getUIN(), CreatureViewWindow.buildDMView(dm, knight, "Game")));
		@SuppressWarnings("unchecked")
		JList<String> items = await("the items", () -> Gui.find(JList.class, l -> 1 == l.getModel().getSize() && "Sword (0/0)".equals(l.getModel().getElementAt(0))));
		AbstractButton equip = Gui.find(SwingUtilities.getWindowAncestor(items), AbstractButton.class, b -> "Equip / Unequip".equals(b.getText()));
		SwingUtilities.invokeAndWait(() -> items.setSelectedIndex(0));
		// Clicks 0, 1 and 2 equip, unequip and equip again, so 1 - click % 2 expects 1, 0 and 1
		// attacks. The loop ends with the sword equipped, which the next two asserts rely on.
		for (int click = 0; click < 3; click++) {
			SwingUtilities.invokeAndWait(equip::doClick);
			assertEquals(1 - click % 2, knight.getTemplate().getAttacks().size());
		}
		assertEquals(5, knight.getTemplate().getAttacks().get(0).getToHit().getValue());
		assertEquals("Sword (0/0) - equipped", items.getModel().getElementAt(0));
	}

	@Test
	void temporaryUINsStayAboveTheGamesAndReleasedOnesComeBack() throws Exception {
		DM dm = host();
		CreatureInPlay first = create(dm, "First", false);
		CreatureInPlay second = create(dm, "Second", false);
		// Creatures placed in the game get distinct UINs at or below MAX_UIN. The second one lands
		// on a neighbouring square, including diagonals, so the larger of the two offsets is 1.
		assertTrue(first.getUIN() <= GameModel.MAX_UIN && second.getUIN() <= GameModel.MAX_UIN);
		assertFalse(first.getUIN() == second.getUIN());
		Point offset = new Point(second.getLocation().x - first.getLocation().x, second.getLocation().y - first.getLocation().y);
		assertEquals(1, Math.max(Math.abs(offset.x), Math.abs(offset.y)));

		// A generated creature UIN lies above MAX_UIN, and once it is released the next generate
		// call hands back the same value.
		long temporary = GameModel.generateUIN(GameModel.UINType.Creature);
		assertTrue(temporary > GameModel.MAX_UIN);
		GameModel.releaseUIN(temporary);
		assertEquals(temporary, GameModel.generateUIN(GameModel.UINType.Creature));

		// The creature is removed from both the game and the map on the event thread, which leaves
		// it in limbo. Releasing its UIN then lets the next created creature reuse it.
		SwingUtilities.invokeAndWait(() -> {
			dm.accessGameNative().removeCreature(first, true);
			dm.accessMaps().removeCreature(first);
		});
		assertTrue(first.inLimbo());
		assertFalse(dm.accessGameNative().getAllCreatures().contains(first));
		GameModel.releaseUIN(first.getUIN());
		assertEquals(first.getUIN(), create(dm, "Third", false).getUIN());
	}

	@Test
	void resistanceLowersDamageAndImmunityStopsIt() {
		// With resistance 4, 10 damage becomes 6. Adding vulnerability makes it 9, and immunity
		// makes it 0 whatever the other settings are.
		ResistanceModel model = new ResistanceModel();
		model.setResistance(4);
		assertEquals(6, CreatureElementalResistance.applyResistance(10, model));
		model.setVulnerability(true);
		assertEquals(9, CreatureElementalResistance.applyResistance(10, model));
		model.setImmunity(true);
		assertEquals(0, CreatureElementalResistance.applyResistance(10, model));
	}
}
