/*
 * Player-side creature sheet. It forwards the attacks, skill rolls, saves, ability rolls and
 * spells the sheet raises to the PC application or its remote stub, using the creature's UIN.
 * Pressing OK validates the edits, asks the player to confirm, and sends a committed copy to the
 * Game Master for review; the original creature is not changed. It also supplies the player's item
 * panel and a chooser over the CTR category listing.
 */
package com.calsatro.d20.pc.console.creature;

import com.sengent.common.ObjectLibrary;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.creature.view.AbstractCreatureView;
import com.calsatro.d20.common.creature.view.Content_Items;
import com.calsatro.d20.common.dice.AbilityRoll;
import com.calsatro.d20.common.dice.SavingThrow;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.skill.GenericSkill;
import com.calsatro.d20.common.game.spell.SpellBeingCast;
import com.calsatro.d20.common.lf.res.CategoryEntityChooser_PC;
import com.calsatro.d20.pc.PC;
import com.calsatro.res.server.RESEntity;
import com.calsatro.transport.exceptions.TransportException;
import com.sengent.common.control.exception.UserVisibleException;
import com.sengent.common.control.exception.VerificationException;
import com.sengent.common.logging.LoggingManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JComponent;

public class PlayerCreatureView extends AbstractCreatureView<PC>
{
	public PlayerCreatureView(PC app, AbstractCreatureInPlay creature)
	{
		super(app, creature);
	}

	@Override
	public void recognizeAttack(DeclaredCreatureAttack attack)
	{
		_app.recognizeAttack(attack);
	}

	@Override
	public void recognizeSkillRoll(GenericSkill skill)
	{
		try
		{
			// The skill is not rolled locally. The request goes to the stub with the creature's
			// UIN, and a transport failure is only logged, so the user sees no error.
			_app.accessStub().skillRequested(_creatureOriginal.getUIN(), skill);
		}
		catch(TransportException te)
		{
			LoggingManager.warn(PlayerCreatureView.class, "Failed to request skill", te);
		}
	}

	@Override
	public void recognizePassiveSkillRoll(GenericSkill skill)
	{
		try
		{
			// Passive skills take the same path as active ones: the same stub call with the same
			// arguments.
			_app.accessStub().skillRequested(_creatureOriginal.getUIN(), skill);
		}
		catch(TransportException te)
		{
			LoggingManager.warn(PlayerCreatureView.class, "Failed to request skill", te);
		}
	}

    @Override
    public void recognizeSpellBeingCast(SpellBeingCast spell) {
        _app.recognizeSpellBeingCast(_creatureOriginal, spell);
        // The sheet's window is closed once the spell is handed to the app.
        parent.disposeWindow();
    }

    @Override
	public void recognizeSavingThrow(SavingThrow save)
	{
		_app.recognizeSave(_creatureOriginal, save);
	}

	@Override
	public void recognizeAbilityRoll(AbilityRoll roll)
	{
		_app.recognizeAbilityRoll(_creatureOriginal, roll);
	}

	@Override
	public void recognizePressedOK() throws Exception
	{
		try
		{
			// verify runs first. If it throws, no confirmation is shown and nothing is sent.
			verify();

			if(D20LF.Dlg.showConfirmation(this.parent, "Submit this updated Creature to the Game Master for review?"))
			{
				// The original is deep-copied by serialization and the working edits are committed
				// into the copy, so _creatureOriginal itself is left as it was. The submission is
				// keyed by the original's UIN.
				AbstractCreatureInPlay clone = (AbstractCreatureInPlay) ObjectLibrary.deepCloneUsingSerialization(_creatureOriginal);
				commit(clone);
				_app.accessStub().submitCreature(_creatureOriginal.getUIN(), clone);
			}
		}
		catch (UserVisibleException uve)
		{
			// User-visible errors pass through unchanged. Anything else is logged and wrapped in a
			// VerificationException that keeps the cause.
			throw uve;
		}
		catch (Exception e)
		{
			LoggingManager.severe(PlayerCreatureView.class, "Unexpected error", e);
			throw new VerificationException("Unexpected error", e);
		}
	}

	@Override
	protected Content_Items<PC> buildContent_Items(long originalUIN, boolean editable)
	{
		// The item panel works on the working copy and is given the original's UIN.
		return new PlayerContent_Items(_app, _creatureWorkingCopy, originalUIN);
	}

	@Override
	protected CategoryEntityChooser_PC buildChooser(AbstractApp app, JComponent anchor, File file)
	{
		final String category = "CTR";
		Collection<RESEntity> entities = null;
		try
		{
			// Only an IOException is handled here. It is logged and shown to the user, and an
			// empty list is used so the chooser still opens, with no entries.
			entities = app.accessRES().getListing(category);
		}
		catch (IOException ioe)
		{
			String msg = "Failed to get entity listing";
			LoggingManager.warn(PlayerCreatureView.class, msg, ioe);
			D20LF.Dlg.showError(anchor, msg + " - see log");
			entities = new ArrayList<RESEntity>();
		}
		return new CategoryEntityChooser_PC(app, category, entities, file);
	}
}
