/*
 * Shows a creature's image as a 32 by 32 label icon, fetched through the app's image provider by
 * the template's image ID; when labelled, the creature's name is centred under the icon.
 */
package com.calsatro.d20.common.creature.view;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.sengent.jadvanced.graphics.IconFactory;

import java.awt.Dimension;

import javax.swing.JLabel;

/**
 * A creature's portrait, its name under it when labelled.
 */
public class CreatureStatusView extends JLabel {
	private static final long serialVersionUID = 1L;

	public CreatureStatusView(AbstractApp<?> app, AbstractCreatureInPlay creature, boolean labelled) {
		setIcon(IconFactory.newImageIcon(app.accessImageProvider().getCreatureImage(creature.getTemplate().getImageID()), new Dimension(32, 32), this));
		if (labelled) {
			setText(creature.getName());
			setHorizontalTextPosition(CENTER);
			setVerticalTextPosition(BOTTOM);
		}
	}
}
