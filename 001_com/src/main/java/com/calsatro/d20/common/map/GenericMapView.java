/*
 * Turns a map model into a Swing component in which the focus cell always sits at the component's
 * centre. Every conversion between cells, cell corners and pixels goes through focus() and the
 * pixels-per-cell of the view state, so zoom and pan only change that state and then repaint. A
 * MapConsoleView attaches itself and supplies the tool in use; mouse buttons and moves reach that
 * tool only when both a tool and a map exist, and the tool draws over everything but the
 * animations. All drawing happens in paintComponent in a fixed back-to-front order, and shadows
 * are recomputed on each pass. Scheduled animations are painted last and kept moving by a 40 ms
 * timer.
 */
package com.calsatro.d20.common.map;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.geometry.ShadowCaster;
import com.calsatro.d20.common.map.animation.MapAnimation;
import com.calsatro.d20.common.map.instrument.MapInstrumentDropBar_Abstract;
import com.calsatro.d20.common.map.instrument.MapInstrument_Abstract;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.target.MobSelectionModel;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Draws a map around the focus at the zoom of its view state: the floor, the grid, the lights,
 * the markers, the creatures with their moves, the tool in use and the animations over it. It hands
 * the mouse to the tool in use; the wheel zooms and the arrow keys pan. Without a map it says why.
 *
 * @param <M> the kind of map shown
 */
public class GenericMapView<M extends GenericMapModel> extends JComponent implements SpaceMap {
	/**
	 * Translucent white, so the grid lines let the floor beneath them show through.
	 */
	private static final Color GRID = new Color(255, 255, 255, 60);
	private static final Color SELECTED = new Color(255, 220, 0);
	private static final Color SKETCH = new Color(255, 255, 255, 160);

	private final AbstractApp<?> _app;
	private final GenericMapViewState _state = new GenericMapViewState();
	/**
	 * Animations that are scheduled and not yet finished; every access locks on the list itself.
	 */
	private final List<Running> _animations = new ArrayList<>();
	/**
	 * Fires every 40 ms only to repaint. scheduleAnimation starts it, and paintAnimations stops it
	 * once no animation remains, so an idle view does not repaint on a timer.
	 */
	private final Timer _animator = new Timer(40, e -> repaint());
	/**
	 * Recomputed from the map's lights and walls by computeShadows, which runs on assignMap and on
	 * every paint.
	 */
	private final ShadowCaster _shadows = new ShadowCaster(this);
	private MapConsoleView<M> _console;
	private MapInstrumentDropBar_Abstract _dropBar;
	private M _map;
	/**
	 * The message painted while there is no map; discardMap replaces it.
	 */
	private MapViewLabelBlankness _blankness = new MapViewLabelBlankness("No Map");

	public GenericMapView(AbstractApp<?> app) {
		_app = app;
		setLayout(new BorderLayout());
		setBackground(Color.DARK_GRAY);
		setOpaque(true);
		// Needed for the key listener to receive the arrows and Esc; a mouse press also requests
		// focus.
		setFocusable(true);
		Mouse mouse = new Mouse();
		addMouseListener(mouse);
		addMouseMotionListener(mouse);
		addMouseWheelListener(mouse);
		addKeyListener(new Keys());
	}

	public AbstractApp<?> accessApp() {
		return _app;
	}

	void assignConsoleView(MapConsoleView<M> console) {
		_console = console;
	}

	public MapConsoleView<M> accessConsoleView() {
		return _console;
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

	/**
	 * Shows the map; a view with no focus yet centres it.
	 */
	public void assignMap(M map) {
		_map = map;
		// A negative x marks a focus not yet set, and a 40 by 30 map is then centred on cell (20,
		// 15). In that case the map must not be null, since its size is read.
		if (accessState().getFocus().x < 0) {
			Dimension size = map.getSize();
			accessState().setFocus(new Point(size.width / 2, size.height / 2));
		}
		computeShadows();
		refresh();
	}

	public void discardMap(MapViewLabelBlankness blankness) {
		_map = null;
		_blankness = blankness;
		refresh();
	}

	/**
	 * Shows the tool's bar over the top of the map, or none.
	 */
	public void assignDropBar(MapInstrumentDropBar_Abstract bar) {
		// The old bar is taken out first so only one bar occupies the north slot; revalidate then
		// lays the component out again.
		if (null != _dropBar)
			remove(_dropBar);
		_dropBar = bar;
		if (null != bar)
			add(bar, BorderLayout.NORTH);
		revalidate();
		refreshInstrumentDropBar();
	}

	private MapInstrument_Abstract instrument() {
		// Null until a MapConsoleView attaches itself through assignConsoleView; every caller in
		// this class checks for null.
		return null == _console ? null : _console.accessInstrument();
	}

	// ------------------------------------------------------------------------
	// Places: cells (map space), vertices (cell corners) and pixels (view space)
	// ------------------------------------------------------------------------

	/**
	 * @return the cell in view at the focus; the map's centre when no focus is set
	 */
	private Point2D.Double focus() {
		// A negative x means no focus is set. The fallback centre uses integer division, so a 41
		// by 30 map gives (20, 15) and no map gives (0, 0).
		Point focus = accessState().getFocus();
		if (focus.x >= 0)
			return new Point2D.Double(focus.x, focus.y);
		Dimension size = null == _map ? new Dimension() : _map.getSize();
		return new Point2D.Double(size.width / 2, size.height / 2);
	}

	/**
	 * Inverse of mapFromWorldToView. With an 800 by 600 view, 50 pixels per cell and focus (10,
	 * 8), pixel (500, 300) gives map point (12, 8); the centre pixel always gives the focus.
	 */
	public Point2D.Double resolveMapLocationFromPixelLocation(Point pixel) {
		double ppc = accessState().getPixelsPerCell();
		Point2D.Double focus = focus();
		return new Point2D.Double(focus.x + (pixel.x - getWidth() / 2.0) / ppc, focus.y + (pixel.y - getHeight() / 2.0) / ppc);
	}

	public Point resolvePixelLocationFromMapLocation(Point2D location) {
		Point2D.Double at = mapFromWorldToView(new Point2D.Double(location.getX(), location.getY()));
		return new Point((int) Math.round(at.x), (int) Math.round(at.y));
	}

	/**
	 * Offsets the point from the focus, scales it by pixels per cell and adds the view's centre.
	 * In the view above, map point (12, 8) lands at pixel (500, 300).
	 */
	@Override
	public Point2D.Double mapFromWorldToView(Point2D.Double world) {
		double ppc = accessState().getPixelsPerCell();
		Point2D.Double focus = focus();
		return new Point2D.Double(getWidth() / 2.0 + (world.x - focus.x) * ppc, getHeight() / 2.0 + (world.y - focus.y) * ppc);
	}

	/**
	 * Turns a length in pixels into one in cells.
	 */
	public Point2D.Double mapFromPixelToWorld(double dx, double dy) {
		double ppc = accessState().getPixelsPerCell();
		return new Point2D.Double(dx / ppc, dy / ppc);
	}

	public int resolveMapLengthInCellsToPixelLength(double cells) {
		return (int) Math.round(cells * accessState().getPixelsPerCell());
	}

	/**
	 * How many steps a cell is divided into when a point snaps to the grid: 1, the cell corners.
	 */
	public double getSegmentation() {
		return 1;
	}

	public boolean isCellOnMap(double x, double y) {
		// Flooring rather than truncation keeps -0.5 on cell -1, and so off the map.
		return isCellOnMap((int) Math.floor(x), (int) Math.floor(y));
	}

	public boolean isCellOnMap(int x, int y) {
		// With no map the size is 0 by 0, so no cell is on the map.
		Dimension size = null == _map ? new Dimension() : _map.getSize();
		return x >= 0 && y >= 0 && x < size.width && y < size.height;
	}

	/**
	 * @return the cell under the pixel; null when off the map, unless allowed
	 */
	public Point getCellCoord(Point pixel, boolean allowOutOfBounds) {
		if (null == _map)
			return null;
		Point2D.Double at = resolveMapLocationFromPixelLocation(pixel);
		// Flooring picks the cell that contains the point, so map point (3.9, 2.1) is cell (3, 2).
		Point cell = new Point((int) Math.floor(at.x), (int) Math.floor(at.y));
		return allowOutOfBounds || isCellOnMap(cell.x, cell.y) ? cell : null;
	}

	public Point resolveLocation_Cell(MouseEvent me, boolean allowOutOfBounds) {
		return getCellCoord(me.getPoint(), allowOutOfBounds);
	}

	/**
	 * @return the cell corner nearest the pixel; null when off the map, unless allowed
	 */
	public Point getVertexCoord(Point pixel, boolean allowOutOfBounds) {
		if (null == _map)
			return null;
		Point2D.Double at = resolveMapLocationFromPixelLocation(pixel);
		// Rounding picks the nearest corner. Corners run from 0 to the map's width and height
		// inclusive, one more than the cells, so a 40-wide map has corners 0 to 40 across.
		Point vertex = new Point((int) Math.round(at.x), (int) Math.round(at.y));
		Dimension size = _map.getSize();
		boolean on = vertex.x >= 0 && vertex.y >= 0 && vertex.x <= size.width && vertex.y <= size.height;
		return allowOutOfBounds || on ? vertex : null;
	}

	/**
	 * @return the pixel of the cell corner
	 */
	public Point getVertex(int x, int y) {
		return resolvePixelLocationFromMapLocation(new Point(x, y));
	}

	public Rectangle getCellBounds(int x, int y) {
		return getFootprintBounds(new Rectangle(x, y, 1, 1));
	}

	public Rectangle getCellBounds(Point2D cell) {
		// The casts truncate toward zero, so unlike getCellCoord a fraction such as -0.5 gives
		// cell 0.
		return getCellBounds((int) cell.getX(), (int) cell.getY());
	}

	/**
	 * @return the pixels covered by the cells
	 */
	public Rectangle getFootprintBounds(Rectangle footprint) {
		// Width and height come from the difference of two rounded corners, so neighbouring cells
		// share edges with no gap or overlap. In the view above, cell (10, 8) covers pixels 400 to
		// 450 across and 300 to 350 down.
		Point tl = getVertex(footprint.x, footprint.y);
		Point br = getVertex(footprint.x + footprint.width, footprint.y + footprint.height);
		return new Rectangle(tl.x, tl.y, br.x - tl.x, br.y - tl.y);
	}

	// ------------------------------------------------------------------------
	// Mobs and selection
	// ------------------------------------------------------------------------

	/**
	 * Puts the creature on the cell; what is tethered to it follows.
	 */
	public void assignMobLocation(AbstractCreatureInPlay creature, Point cell) {
		// The location is set before the tethers are told, so whatever follows reads the new cell.
		creature.setLocation(cell);
		creature.notifyTethers();
	}

	/**
	 * The selected creatures that are on this map.
	 */
	public List<AbstractCreatureInPlay> accessSelectedCreatures() {
		// Keeps only the selected creatures that stand on this map, in the map's drawing order;
		// the list is empty without a map.
		List<AbstractCreatureInPlay> selected = new ArrayList<>();
		if (null != _map)
			for (AbstractCreatureInPlay creature : _map.getCreatures())
				if (_app.accessSelectedCreatures().isSelected(creature))
					selected.add(creature);
		return selected;
	}

	/**
	 * Selects the creature under the pixel; a plain click on nothing clears the selection.
	 */
	public void select(Point pixel, MobSelectionModel.Action action) {
		List<AbstractCreatureInPlay> hit = new ArrayList<>();
		// getCellCoord gives null off the map, and getCreature gives null for a null cell, so a
		// click off the map passes an empty list.
		AbstractCreatureInPlay creature = null == _map ? null : _map.getCreature(getCellCoord(pixel, false));
		if (null != creature)
			hit.add(creature);
		_app.accessSelectedCreatures().select(hit, action);
		repaint();
	}

	/**
	 * Selects the creatures standing within the rectangle of vertices.
	 */
	public void select(Rectangle vertices, MobSelectionModel.Action action) {
		// Rectangle.intersects is false when either rectangle has no width or height, so a
		// zero-size drag picks no creature.
		List<AbstractCreatureInPlay> hit = new ArrayList<>();
		if (null != _map)
			for (AbstractCreatureInPlay creature : _map.getCreatures())
				if (vertices.intersects(creature.getFootprint()))
					hit.add(creature);
		_app.accessSelectedCreatures().select(hit, action);
		repaint();
	}

	// ------------------------------------------------------------------------
	// Repaints
	// ------------------------------------------------------------------------

	/**
	 * Whether hit point changes float over the creatures as numbers: the "showDamageNumeric"
	 * preference, on unless set off.
	 */
	public boolean showDamageNumeric() {
		// Only an explicit Boolean.FALSE turns the numbers off; a missing preference (null) or any
		// other value leaves them on.
		Object show = _app.accessPreferences().accessObject("showDamageNumeric");
		return !Boolean.FALSE.equals(show);
	}

	/**
	 * This hook and the next three only schedule a full repaint of the component.
	 */
	public void repaint_Instrument() {
		repaint();
	}

	public void repaintFloor() {
		repaint();
	}

	public void makeBufferDirty() {
		repaint();
	}

	public void rebuildCellsVisible() {
		repaint();
	}

	/**
	 * Drops the hover tooltip.
	 */
	public void clearFloat() {
		setToolTipText(null);
	}

	public void refresh() {
		refreshInstrumentDropBar();
		repaint();
	}

	public void refreshInstrumentDropBar() {
		MapInstrument_Abstract instrument = instrument();
		if (null != instrument)
			instrument.updateDropBar();
	}

	/**
	 * Works out again what the map's lights reach past its walls.
	 */
	public void computeShadows() {
		if (null != _map)
			_shadows.compute(_map.getLights(), _map.getWalls());
	}

	public ShadowCaster peekShadows() {
		return _shadows;
	}

	public static void goTranslucent(Graphics2D g2, float alpha) {
		// AlphaComposite.getInstance rejects an alpha outside 0 to 1; SRC_OVER draws at that
		// opacity over what is already painted.
		g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
	}

	public void scheduleAnimation(MapAnimation animation, int millis) {
		synchronized (_animations) {
			// The animation's clock starts now and runs for millis; paintAnimations turns the
			// elapsed time into its progress.
			_animations.add(new Running(animation, System.currentTimeMillis(), millis));
		}
		_animator.start();
	}

	// ------------------------------------------------------------------------
	// Painting
	// ------------------------------------------------------------------------

	@Override
	protected void paintComponent(Graphics g) {
		// Draws on a copy, so the hints, colours, strokes and composites set below do not leak
		// into the caller's Graphics; the copy is disposed at the end.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setColor(getBackground());
		g2.fillRect(0, 0, getWidth(), getHeight());
		if (null == _map)
			paintBlankness(g2);
		else {
			// The lower floor fills unpainted cells black, then come the lower markers and the
			// grid. The upper floor leaves its unpainted cells open, so the grid and lower layer
			// show through them. Each later layer covers those before it.
			paintFloor(g2, _map.peekFloor0(), Color.BLACK);
			paintMarkers(g2, MapMarker.Layer.Below);
			paintGrid(g2);
			paintFloor(g2, _map.peekFloor(), null);
			// Shadows are worked out on every paint, so a moved light or wall shows without a
			// separate call.
			computeShadows();
			paintLights(g2);
			for (com.calsatro.d20.common.map.template.MapTemplate template : _map.getTemplates())
				template.paintImmediate(g2, this);
			paintMarkers(g2, MapMarker.Layer.Mask);
			paintCreatures(g2);
			paintMarkers(g2, MapMarker.Layer.Above);
			MapInstrument_Abstract instrument = instrument();
			if (null != instrument)
				instrument.draw(g2, this);
		}
		// Animations are drawn even when there is no map.
		paintAnimations(g2);
		g2.dispose();
	}

	private void paintBlankness(Graphics2D g2) {
		g2.setColor(Color.LIGHT_GRAY);
		g2.setFont(getFont().deriveFont(18f));
		FontMetrics fm = g2.getFontMetrics();
		String text = _blankness.getMessage();
		// The text is centred across, with its baseline at half the component's height.
		g2.drawString(text, (getWidth() - fm.stringWidth(text)) / 2, getHeight() / 2);
	}

	/**
	 * @param unpainted the colour of cells with id 0, or null to leave them
	 */
	private void paintFloor(Graphics2D g2, short[][] floor, Color unpainted) {
		// The floor is indexed [y][x]; cells whose pixels miss the component entirely are skipped.
		for (int y = 0; y < floor.length; y++)
			for (int x = 0; x < floor[y].length; x++) {
				Rectangle cell = getCellBounds(x, y);
				if (!cell.intersects(0, 0, getWidth(), getHeight()))
					continue;
				// A nonzero id is drawn as the image provider's floor image for that id, scaled to
				// the cell.
				if (0 != floor[y][x])
					g2.drawImage(_app.accessImageProvider().getImage("FLR", floor[y][x]), cell.x, cell.y, cell.width, cell.height, this);
				else if (null != unpainted) {
					g2.setColor(unpainted);
					g2.fill(cell);
				}
			}
	}

	private void paintGrid(Graphics2D g2) {
		if (!accessState().isGridVisible())
			return;
		Dimension size = _map.getSize();
		Rectangle all = getFootprintBounds(new Rectangle(size));
		// Lines are spaced by whole pixels per cell from the map's top-left corner, and one more
		// line than cells runs each way. A 40 by 30 map draws 41 vertical and 31 horizontal lines.
		int ppc = accessState().getPixelsPerCell();
		g2.setColor(GRID);
		for (int x = 0; x <= size.width; x++)
			g2.drawLine(all.x + x * ppc, all.y, all.x + x * ppc, all.y + all.height);
		for (int y = 0; y <= size.height; y++)
			g2.drawLine(all.x, all.y + y * ppc, all.x + all.width, all.y + y * ppc);
	}

	private void paintLights(Graphics2D g2) {
		for (Light light : _map.getLights())
			if (light.isVisible())
				light.draw(g2, this, _shadows);
	}

	private void paintMarkers(Graphics2D g2, MapMarker.Layer layer) {
		// The judge passes null as the viewer and a player passes their username, and isVisibleTo
		// decides from that which markers each one sees.
		String user = "judge".equals(_app.accessRole()) ? null : _app.accessUsername();
		for (MapMarker marker : _map.accessMarkers())
			if (layer == marker.getLayer() && marker.isVisibleTo(user))
				marker.paintImmediate(g2, this);
	}

	private void paintCreatures(Graphics2D g2) {
		MobSelectionModel selection = _app.accessSelectedCreatures();
		for (AbstractCreatureInPlay creature : _map.getCreatures()) {
			// A creature with no location stays in the map's list but is not drawn.
			if (null == creature.getLocation())
				continue;
			Rectangle at = getFootprintBounds(creature.getFootprint());
			// The move's path is drawn before the token so the token sits over it. Creatures later
			// in the list cover earlier ones.
			if (creature.hasMovement())
				paintSketch(g2, creature.getMovement());
			Image image = _app.accessImageProvider().getCreatureImage(creature.getTemplate().getImageID());
			// The image is inset 2 pixels on each side, so at 50 pixels per cell a one-cell
			// creature's image is 46 pixels across.
			g2.drawImage(image, at.x + 2, at.y + 2, at.width - 4, at.height - 4, this);
			if (selection.isSelected(creature)) {
				g2.setColor(SELECTED);
				g2.setStroke(new BasicStroke(3f));
				g2.drawOval(at.x + 1, at.y + 1, at.width - 2, at.height - 2);
			}
			CreatureTokenPainter.paintDecorations(g2, _app, creature, at, _state.getPixelsPerCell());
		}
	}

	/**
	 * The path of a move in progress, from cell centre to cell centre.
	 */
	private void paintSketch(Graphics2D g2, MapObjectMovementModel movement) {
		g2.setColor(SKETCH);
		g2.setStroke(new BasicStroke(3f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		Point last = null;
		for (Point cell : movement.accessPathWithCurrent()) {
			// Each path cell is joined at its centre, half a cell in from its corner, with an
			// 8-pixel dot on every step.
			Point at = resolvePixelLocationFromMapLocation(new Point2D.Double(cell.x + 0.5, cell.y + 0.5));
			if (null != last)
				g2.drawLine(last.x, last.y, at.x, at.y);
			g2.fillOval(at.x - 4, at.y - 4, 8, 8);
			last = at;
		}
	}

	private void paintAnimations(Graphics2D g2) {
		long now = System.currentTimeMillis();
		synchronized (_animations) {
			for (Iterator<Running> i = _animations.iterator(); i.hasNext();) {
				Running r = i.next();
				// The elapsed fraction of the animation's length: one started 300 ms ago with a
				// length of 1200 gives 0.25. Finished animations are removed here instead of
				// drawn, and the timer stops once the list is empty.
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

	/**
	 * One scheduled animation, with the time it started and how long it runs in milliseconds.
	 */
	private static final class Running {
		private final MapAnimation _animation;
		private final long _start;
		private final int _millis;

		private Running(MapAnimation animation, long start, int millis) {
			_animation = animation;
			_start = start;
			_millis = millis;
		}
	}

	// ------------------------------------------------------------------------
	// Input
	// ------------------------------------------------------------------------

	/**
	 * Hands the mouse to the tool in use; the wheel zooms about the focus.
	 */
	private final class Mouse extends MouseAdapter {
		@Override
		public void mousePressed(MouseEvent me) {
			// Taking focus on a press lets the arrow keys and Esc reach the view after a click on
			// the map.
			requestFocusInWindow();
			MapInstrument_Abstract instrument = instrument();
			if (null == instrument || null == _map)
				return;
			// Only the left and right buttons reach the tool; a middle press is ignored.
			if (SwingUtilities.isRightMouseButton(me))
				instrument.rightPressed(me);
			else if (SwingUtilities.isLeftMouseButton(me))
				instrument.leftPressed(me);
		}

		@Override
		public void mouseReleased(MouseEvent me) {
			MapInstrument_Abstract instrument = instrument();
			if (null == instrument || null == _map)
				return;
			if (SwingUtilities.isRightMouseButton(me))
				instrument.rightReleased(me);
			else if (SwingUtilities.isLeftMouseButton(me))
				instrument.leftReleased(me);
		}

		@Override
		public void mouseDragged(MouseEvent me) {
			MapInstrument_Abstract instrument = instrument();
			if (null != instrument && null != _map)
				instrument.mouseDragged(me);
		}

		@Override
		public void mouseMoved(MouseEvent me) {
			MapInstrument_Abstract instrument = instrument();
			if (null != instrument && null != _map) {
				instrument.mouseMoved(me);
				instrument.updateTooltip(me);
			}
		}

		@Override
		public void mouseWheelMoved(MouseWheelEvent me) {
			// Rolling away from the user gives a negative rotation and so a higher zoom index:
			// zoom 3 with rotation -1 becomes 4. The index is clamped to the ZOOMS table, and the
			// wheel works with or without a map.
			int zoom = accessState().getZoom() - me.getWheelRotation();
			accessState().setZoom(Math.max(0, Math.min(GenericMapViewState.ZOOMS.length - 1, zoom)));
			refresh();
		}
	}

	/**
	 * Esc cancels the tool in use; the arrow keys move the focus by the state's step.
	 */
	private final class Keys extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent ke) {
			// Esc is checked before the map, so it cancels the tool even when no map is shown.
			if (KeyEvent.VK_ESCAPE == ke.getKeyCode() && null != _console) {
				_console.cancelInstrument();
				return;
			}
			if (null == _map)
				return;
			int dx = 0, dy = 0;
			switch (ke.getKeyCode()) {
			case KeyEvent.VK_LEFT:
				dx = -1;
				break;
			case KeyEvent.VK_RIGHT:
				dx = 1;
				break;
			case KeyEvent.VK_UP:
				dy = -1;
				break;
			case KeyEvent.VK_DOWN:
				dy = 1;
				break;
			default:
				return;
			}
			// The view state decides how far one press moves the focus.
			accessState().translate(dx, dy);
			refresh();
		}
	}
}
