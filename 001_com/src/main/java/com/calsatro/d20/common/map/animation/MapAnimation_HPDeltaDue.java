/*
 * Keeps a hit point change for each creature UIN. On each paint it walks the creatures of the
 * view's map and draws each matching creature's change as text centred over its footprint. The
 * text rises and fades with progress. A positive delta shows as a loss in red; any other delta
 * shows as a gain in green.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.dm.console.creature.EffectImpactHPDeltaDue;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.HashMap;
import java.util.Map;

/**
 * Numbers that float up from creatures and fade: red for hit points lost, green for gained.
 */
public class MapAnimation_HPDeltaDue extends MapAnimation_Abstract {
	private static final long serialVersionUID = 1L;

	private final HashMap<Long, EffectImpactHPDeltaDue> _due = new HashMap<>();

	/**
	 * @param due the hit point changes by creature UIN
	 * @param duration how long it plays, in milliseconds
	 */
	@SuppressWarnings("unchecked")
	public MapAnimation_HPDeltaDue(Map due, int duration) {
		// The entries are copied into this animation's own map.
		_due.putAll(due);
	}

	@Override
	public void paint(Graphics2D g2, GenericMapView<?> view, float progress) {
		if (!view.hasMap())
			return;
		int alpha = Math.round(255 * (1 - progress));
		for (AbstractCreatureInPlay creature : view.accessMap().getCreatures()) {
			EffectImpactHPDeltaDue due = _due.get(creature.getUIN());
			// Creatures with no change, or with no location on the map, are skipped.
			if (null == due || null == creature.getLocation())
				continue;
			Rectangle at = view.getFootprintBounds(creature.getFootprint());
			int delta = due.getDelta();
			// A delta of 5 reads "-5" and a delta of -3 reads "+3". Zero reads "+0" and is drawn
			// in green.
			String text = delta > 0 ? "-" + delta : "+" + -delta;
			// The font size is half the footprint height, but never below 14 points.
			g2.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(14, at.height / 2)));
			FontMetrics fm = g2.getFontMetrics();
			Color color = delta > 0 ? Color.RED : new Color(0, 200, 0);
			int x = at.x + (at.width - fm.stringWidth(text)) / 2;
			// The text starts at mid-height and rises one full footprint height over the
			// animation.
			int y = at.y + at.height / 2 - Math.round(progress * at.height);
			// A black copy, one pixel down and to the right, gives the coloured text a shadow.
			g2.setColor(new Color(0, 0, 0, alpha));
			g2.drawString(text, x + 1, y + 1);
			g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
			g2.drawString(text, x, y);
		}
	}
}
