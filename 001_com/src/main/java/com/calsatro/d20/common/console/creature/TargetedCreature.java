package com.calsatro.d20.common.console.creature;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A targeted creature's portrait, named in its tooltip; a click runs the provider's action.
 */
public class TargetedCreature extends JLabel {
	private static final long serialVersionUID = 1L;

	/**
	 * Where the portrait finds its app and what a click on it does.
	 */
	public interface Provider {
		AbstractApp peekApp();

		java.awt.event.ActionListener buildPressAction();
	}

	public TargetedCreature(AbstractCreatureInPlay ctr, Provider provider) {
		super(IconFactory.newImageIcon(provider.peekApp().accessImageProvider().getCreatureImage(ctr.getImageID()), new Dimension(32, 32), D20LF.OBS));
		setToolTipText(ctr.getName());
		new ButtonMimicAdapter(this, provider.buildPressAction());
	}
}
