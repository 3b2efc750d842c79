package com.calsatro.d20.common.map;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.game.CreatureReference;
import com.calsatro.d20.common.lf.DamagePanel;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * What is drawn on and around a creature's token: the band of hit points lost, the condition mark
 * and the labels the user may see.
 */
public final class CreatureTokenPainter {
	private static final CreatureLabel OFF = new CreatureLabel();

	private CreatureTokenPainter() {
	}

	public static void paintDecorations(Graphics2D g2, AbstractApp<?> app, AbstractCreatureInPlay creature, Rectangle at, int pixelsPerCell) {
		DamagePanel.paintDamage(g2, at.x, at.y, at.width, at.height, creature, app);
		DamagePanel.paintStatus(g2, creature, at, app);
		CreatureLabel.paintLabels(g2, at, pixelsPerCell, CreatureReference.defineColor(creature.getTemplate()), visible(app, creature, creature.getTemplate().getTopLabel()),
				visible(app, creature, creature.getTemplate().getBottomLabel()), creature.getName());
	}

	/**
	 * The judge sees every label; a player sees Judge labels never and Owner labels only on the
	 * creatures the player commands.
	 */
	public static CreatureLabel visible(AbstractApp<?> app, AbstractCreatureInPlay creature, CreatureLabel label) {
		if ("judge".equals(app.accessRole()) || label.getMode().makePublic)
			return label;
		return label.getMode() == CreatureLabel.Mode.Owner && creature.isActionable(app.accessUsername()) ? label : OFF;
	}
}
