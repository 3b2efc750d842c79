/*
 * Resolves the UIN to a creature reference and shows a left-aligned label with the creature's
 * name, or "?" when it is not in the game. The label is coloured by the reference's colour and
 * carries a 32 by 32 smoothly scaled image when one is found.
 */
package com.calsatro.d20.common.decision;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.AbstractApp;

import java.awt.FlowLayout;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A creature's picture and name, in its team's colour, heading a decision.
 */
public class ActorBannerView extends JPanel {
	private static final long serialVersionUID = 1L;

	public ActorBannerView(AbstractApp<?> dm, long uin) {
		super(new FlowLayout(FlowLayout.LEFT, 4, 0));
		setOpaque(false);
		CreatureReference actor = new CreatureReference(uin, dm);
		JLabel name = D20LF.L.label(actor.existsInGame() ? actor.defineName() : "?", SwingConstants.LEFT, D20LF.F.menu(14));
		name.setForeground(actor.defineColor());
		Image image = actor.defineImage(dm.accessImageProvider());
		// When defineImage gives null, the label is shown without an icon.
		if (null != image)
			name.setIcon(new ImageIcon(image.getScaledInstance(32, 32, Image.SCALE_SMOOTH)));
		add(name);
	}
}
