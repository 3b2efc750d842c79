/*
 * Records the attacker's cell and, when the target is a creature in play, the target's cell when
 * it is built. Each paint then draws a thick, round-capped line between the two cell centres. The
 * line fades from full to nothing as progress goes from 0 to 1.
 */
package com.calsatro.d20.common.map.animation;

import com.calsatro.d20.common.creature.attack.DeclaredCreatureAttack;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.target.Target_CreatureInPlay;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;

/**
 * A line from an attacker to its target that fades: red for a hit, grey for a miss.
 */
public class MapAnimation_Attack extends MapAnimation_Abstract {
	private static final long serialVersionUID = 1L;

	private final Point _from;
	private final Point _to;
	private final boolean _hit;

	public MapAnimation_Attack(DeclaredCreatureAttack attack, boolean isHit) {
		_from = attack.getAttacker().getLocation();
		// Only a creature target gives an end point; any other target leaves _to null, so paint
		// draws nothing.
		_to = attack.getTarget() instanceof Target_CreatureInPlay ? ((Target_CreatureInPlay) attack.getTarget()).accessTarget().getLocation() : null;
		_hit = isHit;
	}

	@Override
	public void paint(Graphics2D g2, GenericMapView<?> view, float progress) {
		if (null == _from || null == _to)
			return;
		// Adding 0.5 aims at the middle of the cell rather than its corner: cell (2,3) becomes map
		// point (2.5,3.5).
		Point a = view.resolvePixelLocationFromMapLocation(new Point2D.Double(_from.x + 0.5, _from.y + 0.5));
		Point b = view.resolvePixelLocationFromMapLocation(new Point2D.Double(_to.x + 0.5, _to.y + 0.5));
		Color color = _hit ? Color.RED : Color.LIGHT_GRAY;
		// Alpha is round(255 × (1 − progress)): 255 at the start, 128 at progress 0.5 (127.5
		// rounded), and 0 at the end.
		g2.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.round(255 * (1 - progress))));
		g2.setStroke(new BasicStroke(4f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g2.drawLine(a.x, a.y, b.x, b.y);
	}
}
