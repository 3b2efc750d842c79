package com.calsatro.d20.common.map;

import com.calsatro.d20.common.map.animation.MapAnimation_Abstract;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.Timer;

/**
 * Draws a map: its cells around the focus at the zoom of its view state, and the animations over
 * it. Without a map it says why.
 *
 * @param <M> the kind of map shown
 */
public class GenericMapView<M extends GenericMapModel> extends JComponent {
	private static final Color GRID = new Color(255, 255, 255, 60);

	private final GenericMapViewState _state = new GenericMapViewState();
	private final List<Running> _animations = new ArrayList<>();
	private final Timer _animator = new Timer(40, e -> repaint());
	private M _map;
	private MapViewLabelBlankness _blankness = new MapViewLabelBlankness("No Map");
	private List<Long> _creatureOrder = Collections.emptyList();

	public GenericMapView() {
		setBackground(Color.DARK_GRAY);
		setOpaque(true);
	}

	public M accessMap() {
		return _map;
	}

	public boolean hasMap() {
		return null != _map;
	}

	public GenericMapViewState accessState() {
		return _state;
	}

	public void assignMap(M map) {
		_map = map;
		repaint();
	}

	public void discardMap(MapViewLabelBlankness blankness) {
		_map = null;
		_blankness = blankness;
		repaint();
	}

	/**
	 * The order creatures are drawn in, back to front.
	 */
	public void assignCreatureOrder(List<Long> order) {
		_creatureOrder = null == order ? Collections.emptyList() : order;
		repaint();
	}

	public List<Long> accessCreatureOrder() {
		return _creatureOrder;
	}

	/**
	 * @return the map cell in view at the focus; the map's centre when no focus is set
	 */
	private Point2D.Double focus() {
		Point focus = _state.getFocus();
		if (null != focus)
			return new Point2D.Double(focus.x, focus.y);
		Dimension size = null == _map ? new Dimension() : _map.getSize();
		return new Point2D.Double(size.width / 2.0, size.height / 2.0);
	}

	public Point2D.Double resolveMapLocationFromPixelLocation(Point pixel) {
		double ppc = _state.getPixelsPerCell();
		Point2D.Double focus = focus();
		return new Point2D.Double(focus.x + (pixel.x - getWidth() / 2.0) / ppc, focus.y + (pixel.y - getHeight() / 2.0) / ppc);
	}

	public Point2D.Double resolvePixelLocationFromMapLocation(Point2D location) {
		double ppc = _state.getPixelsPerCell();
		Point2D.Double focus = focus();
		return new Point2D.Double(getWidth() / 2.0 + (location.getX() - focus.x) * ppc, getHeight() / 2.0 + (location.getY() - focus.y) * ppc);
	}

	public void scheduleAnimation(MapAnimation_Abstract animation, int millis) {
		synchronized (_animations) {
			_animations.add(new Running(animation, System.currentTimeMillis(), millis));
		}
		_animator.start();
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (null == _map)
			paintBlankness(g2);
		else
			paintCells(g2);
		paintAnimations(g2);
		g2.dispose();
	}

	private void paintBlankness(Graphics2D g2) {
		g2.setColor(Color.LIGHT_GRAY);
		g2.setFont(getFont().deriveFont(18f));
		FontMetrics fm = g2.getFontMetrics();
		String text = _blankness.getMessage();
		g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() / 2);
	}

	private void paintCells(Graphics2D g2) {
		Dimension size = _map.getSize();
		Point2D.Double topLeft = resolvePixelLocationFromMapLocation(new Point(0, 0));
		int ppc = _state.getPixelsPerCell();
		g2.setColor(Color.BLACK);
		g2.fillRect((int) topLeft.x, (int) topLeft.y, size.width * ppc, size.height * ppc);
		if (!_state.isGridVisible())
			return;
		g2.setColor(GRID);
		for (int x = 0; x <= size.width; x++)
			g2.drawLine((int) topLeft.x + x * ppc, (int) topLeft.y, (int) topLeft.x + x * ppc, (int) topLeft.y + size.height * ppc);
		for (int y = 0; y <= size.height; y++)
			g2.drawLine((int) topLeft.x, (int) topLeft.y + y * ppc, (int) topLeft.x + size.width * ppc, (int) topLeft.y + y * ppc);
	}

	private void paintAnimations(Graphics2D g2) {
		long now = System.currentTimeMillis();
		synchronized (_animations) {
			for (Iterator<Running> i = _animations.iterator(); i.hasNext();) {
				Running r = i.next();
				float progress = (now - r._start) / (float) r._millis;
				if (progress >= 1f)
					i.remove();
				else
					r._animation.paint(g2, this, progress);
			}
			if (_animations.isEmpty())
				_animator.stop();
		}
	}

	private static final class Running {
		private final MapAnimation_Abstract _animation;
		private final long _start;
		private final int _millis;

		private Running(MapAnimation_Abstract animation, long start, int millis) {
			_animation = animation;
			_start = start;
			_millis = millis;
		}
	}
}
