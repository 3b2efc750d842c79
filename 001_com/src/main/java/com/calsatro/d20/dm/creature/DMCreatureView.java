/*
 * Adapts the shared creature sheet to the judge. Each roll or action on the sheet is passed to the
 * DM app together with the original creature. OK checks the edits, writes them into that creature,
 * and pushes the change out. The image chooser lists the store's "CTR" entities.
 */
package com.calsatro.d20.dm.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.AbstractCreatureView;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.lf.res.CategoryEntityChooserView;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.res.server.RESEntity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * The judge's sheet of a creature: OK changes the creature in the game and tells the players.
 */
public class DMCreatureView extends AbstractCreatureView<DM> {
	private static final long serialVersionUID = 1L;
	private static final Logger lg = Logger.getLogger(DMCreatureView.class);

	public DMCreatureView(DM dm, CreatureInPlay creature) {
		super(dm, creature);
	}

	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack) {
		// Attacks go to the app as declared; no creature is passed separately.
		_app.declareAttack(attack);
	}

	@Override
	public void recognizeSkillRoll(GenericSkill skill) {
		_app.recognizeCheck(_creatureOriginal, skill);
	}

	@Override
	public void recognizePassiveSkillRoll(GenericSkill skill) {
		// Passive skill rolls go through the same check call as active ones.
		_app.recognizeCheck(_creatureOriginal, skill);
	}

	@Override
	public void recognizeSpellBeingCast(SpellBeingCast spell) {
		_app.recognizeSpellBeingCast(_creatureOriginal, spell);
	}

	@Override
	public void recognizeSavingThrow(SavingThrow save) {
		_app.recognizeCheck(_creatureOriginal, save);
	}

	@Override
	public void recognizeAbilityRoll(AbilityRoll roll) {
		_app.recognizeCheck(_creatureOriginal, roll);
	}

	/**
	 * The creature images of the campaign's store; none when it cannot be listed.
	 */
	@Override
	protected CategoryEntityChooserView buildChooser(AbstractApp app, JComponent anchor, File file) {
		Collection<RESEntity> entities;
		try {
			// When listing fails, the error is shown and the chooser opens with no entities.
			entities = app.accessRES().getListing("CTR");
		} catch (IOException e) {
			lg.warn("Failed to list the creature images", e);
			D20LF.Dlg.showError(anchor, "Failed to list the creature images - see log");
			entities = new ArrayList<>();
		}
		return new CategoryEntityChooserView(app, "CTR", entities, file);
	}

	@Override
	protected void recognizePressedOK() throws Exception {
		// verify runs first. If it throws, nothing is committed, refreshed or broadcast.
		verify();
		commit(_creatureOriginal);
		// The game is told of the change, then the map is repainted, then the new state is
		// broadcast to the players.
		_app.accessGameNative().notifyPopulationChanged();
		_app.accessMapView().repaint();
		_app.broadcastGame();
	}
}
