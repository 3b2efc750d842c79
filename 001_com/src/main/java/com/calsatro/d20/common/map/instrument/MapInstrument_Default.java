/*
 * Base mouse instrument for the map. A left press records what lies under the cursor, selects, and
 * starts movement sketches for the selected creatures. A left drag either shifts those sketches by
 * one shared cell delta or grows a vertex-aligned selection rectangle. A left release commits the
 * move, switches instrument on a double-click, or applies or clears the selection. A right press
 * and release opens a creature or map popup unless the pointer left the press cell, and a right
 * drag pans the view. The press handlers fill the under-click fields that the drag and release
 * handlers read, and the cleanup methods reset them.
 */
package com.calsatro.d20.common.map.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.init.GenericInitModel;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.GenericMapViewState;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.console.mapeditor.Console_ColorPainter;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;
import com.calsatro.d20.dm.map.instrument.fow.LightMode;
import com.calsatro.d20.dm.map.instrument.fow.MapInstrument_FogOfWar;
import com.calsatro.lf.HTMLBuilder;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.common.logging.LoggingManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JPopupMenu;

public abstract class MapInstrument_Default<M extends GenericMapModel> extends MapInstrument_Abstract {
	private final GenericMapView<M> _mapView;
	
	/**
	 * Set on left press and read by drag, release and the drop bar. It is nulled on a double-click
	 * so that the release does not move anything.
	 */
	protected AbstractCreatureInPlay _creatureUnderLeftClick, _creatureUnderRightClick;

	protected MapMarker markerUnderClick;
	
	protected MapTemplate templateUnderClick;
	/**
	 * floor paint id of the cell under click; 0 when the cell is not painted
	 */
	protected short cellPaintId;
	
	protected Light lightUnderClick;

	protected ItemInPlay itemUnderClick;
	
	/**
	 * The offset is the clicked cell minus the creature's corner cell. Dragging subtracts it, so
	 * the creature keeps the same part under the pointer.
	 */
	private Point _leftVertex_Origin, _leftVertex_Dest, _creatureUnderLeftClickOffset;
	
	/**
	 * Rectangle in vertex coordinates, non-null only after a left drag away from the press vertex.
	 * On release it switches the action from a click to a rectangle selection.
	 */
	private Rectangle _selectionRectangle;
	
	/**
	 * CELL based coordinate for right origin
	 */
	private Point _originRight;
	/**
	 * True once the pointer leaves the right-press cell; this suppresses the popup on release.
	 * Cleanup sets it to true.
	 */
	private boolean _rightStrayedFromOrigin;
	
	private MapInstrumentDropBar_Message _dropBar;
	
	/**
	 * Tells the release handler not to clear the selection after a double-click opened a creature
	 * console.
	 */
	private boolean _isDoubleClickOnSameCreature;

	/**
	 * Set by any drag and read by launchPopup to skip the map menu. cleanupCommon clears it.
	 */
	protected boolean isDragHappened;
	
	public MapInstrument_Default(GenericMapView<M> mapView) {
		_mapView = mapView;
		
		// Puts every field in its released state before the first event arrives.
		cleanupCommon();
		cleanupLeftReleased();
		cleanupRightReleased();
	}

	public static void launchPopup(GenericMapView view, AbstractCreatureInPlay creature, Point at) {
		// Players get the creature menu only for creatures they may command; anyone else gets a
		// system message.
		if (creature.isActionable(view.accessApp().accessUsername())) {
			JPopupMenu menu = view.accessApp().accessCreatureMenu(creature);
			menu.show(view, at.x, at.y);
		} else {
			view.accessApp().displaySystemMessage("You do not command this Creature.");
		}
	}
	
	private void cleanupCommon() {
		markerUnderClick = null;

		templateUnderClick = null;

		lightUnderClick = null;
		
		itemUnderClick = null;
		
		isDragHappened = false;

		cellPaintId = 0;
	}
	
	public final GenericMapView<M> accessMapView() {
		return _mapView;
	}

	public AbstractCreatureInPlay getCreatureUnderLeftClick(){
		return _creatureUnderLeftClick;
	}
	
	@Override
	public String getName() {
		return "Mover";
	}
	
	public void initialize() {
		_mapView.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		_mapView.refreshInstrumentDropBar();
	}
	
	@Deprecated
	protected final void removeCursor() {
		_mapView.setCursor(D20LF.buildBlankCursor());
	}

	public final Point resolveLocation_Cell(MouseEvent me, boolean allowOutOfBounds) {
		return _mapView.resolveLocation_Cell(me, allowOutOfBounds);
	}

	public final Point resolveLocation_Vertex(MouseEvent me, boolean allowOutOfBounds) {
		return _mapView.getVertexCoord(me.getPoint(), allowOutOfBounds);
	}
	
	@Override
	public final void leftPressed(MouseEvent me) {
		// A Mac pseudo right click is routed to the right-button path, so both buttons share one
		// implementation.
		if (D20LF.isMacPseudoRightClick(me))
			rightPressed(me);
		else
			leftPressedLogic(me);
	}
	
	protected void leftPressedLogic(MouseEvent me) {
		_isDoubleClickOnSameCreature = false;
		
		_leftVertex_Origin = resolveLocation_Vertex(me, true);
		
		final int clickCount = me.getClickCount();
		
		findObjectsUnderClick(me);
		
		if (_creatureUnderLeftClick != null) {
			AbstractApp<?> app = accessMapView().accessApp();
			app.setUnderMouseCreature(_creatureUnderLeftClick);
			
			// A single click selects and starts sketching. A double click opens the creature
			// console. Any higher click count drops the creature so that nothing moves.
			if (clickCount == 1) {
				/**
				 * the purpose of the offset is in case user starts dragging and the point under the mouse
				 * when pressed was not the 'corner' of the creature
				 */
				Point origin = _creatureUnderLeftClick.getLocation();
				// Example: a creature whose corner is at (3,4), clicked in cell (4,5), gives an
				// offset of (1,1).
				Point location = resolveLocation_Cell(me, false);
				_creatureUnderLeftClickOffset = new Point(location.x - origin.x, location.y - origin.y);
				
				/**
				 * NOTE!!!! this is the first step in selecting/movement.
				 *  the point is to check if a creature was clicked to enable allow dragging (movement)
				 */
				select(me);
				// A modifier-driven select may have deselected the creature. In that case no
				// sketch starts and no drag move happens.
				if (!_mapView.accessApp().accessSelectedCreatures().isSelected(_creatureUnderLeftClick)) {
					return;
				}
				for (AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures()) {
					MapObjectMovementModel movement = creature.getMovement();
					if (movement == null) {
						// A creature with no movement gets a fresh model. An existing sketch
						// instead gets its end point appended, so the next leg continues from
						// there.
						creature.setMovement(new MapObjectMovementModel(creature));
					} else {
						movement.addToEndOfPath(creature.getLocation());
					}
				}
			} else if (clickCount == 2) {
				/**
				 * special condition for double click on mode
				 */
				app.demandCreatureConsole(_creatureUnderLeftClick);
				_creatureUnderLeftClick = null;
				_isDoubleClickOnSameCreature = true;
			} else {
				_creatureUnderLeftClick = null;
			}
		}
	}
	
	private void findObjectsUnderClick(MouseEvent me) {
		Point location = resolveLocation_Cell(me, false);
		if (location != null) {
			_creatureUnderLeftClick = _mapView.accessMap().getCreature(location);

			// The Below layer is checked before the Above layer. A Mask marker matches on either
			// pass.
			markerUnderClick = establishMarker(true, me);

			if (null == markerUnderClick) {
				markerUnderClick = establishMarker(false, me);
			}
			
			templateUnderClick = MapInstrument_Template.findTemplateInCells( location, accessMapView() );
			
			try{
				// The floor paint grid is indexed row first, as [y][x].
				cellPaintId = MapInstrument_FloorPainter.peekFloor(accessMapView())[location.y][location.x];
				}
			catch( Exception ooBounds){/*we just failed to see if the user had clicked on a drawn-cell. this is a likely possibility and not an error*/}
		}
		
		// Lights are found only on the DM's view and by pixel position, not by cell.
		if( accessMapView() instanceof DMMapView )
			lightUnderClick = LightMode.findLight( me.getX(), me.getY(), (DMMapView)accessMapView() );
	}

	/**
	 * Returns the first MapMarker under the click on the requested layer (or a Mask marker); if none, returns null
	 */
	private MapMarker establishMarker(boolean below, MouseEvent me) {
		List<MapMarker> markers = MapInstrument_MapMarker.findMarker(_mapView, me.getPoint());
		
		for(MapMarker marker : markers){
			
			// The first marker in findMarker order that matches wins.
			if(	(below && MapMarker.Layer.Below == marker.getLayer()) ||
				(!below && MapMarker.Layer.Above == marker.getLayer()) ||
				MapMarker.Layer.Mask == marker.getLayer())
				return marker;
		}

		return null;
	}
	
	/**
	 * Subclasses indicate whether the user is allowed to move the creature.
	 */
	protected boolean allowMove(AbstractCreatureInPlay creature) {
		// The base version throws. A subclass that lets creatures be dragged or committed must
		// override this, together with commitMove and cancelMove.
		throw new UnsupportedOperationException("only certain subclasses implement this method");
	}
	
	private Point resolveOrigin(AbstractCreatureInPlay creature) {
		MapObjectMovementModel movement = creature.getMovement();
		// A sketched creature measures from the end of its current path rather than from its map
		// location.
		return (movement != null)? movement.accessEndOfPath() : creature.getLocation();
	}
	
	private void leftDragged_Move(MouseEvent me) {
		Point location = resolveLocation_Cell(me, false);
		if (location == null) {
			/**
			 * simply don't allow
			 */
			return;
		}
		
		// The delta is taken from the clicked creature only. Example: path end (3,4), pointer in
		// cell (6,4), offset (1,0): destination (5,4), delta (2,0). Every movable selected
		// creature's path end shifts by (2,0).
		Point origin = resolveOrigin(_creatureUnderLeftClick);
		Point destination = translateLocationByOffset(location);
		
		Point delta = new Point(destination.x - origin.x, destination.y - origin.y);
		
		String owner = accessMapView().accessApp().accessUsername();
		
		for (AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures()) {
			// Creatures without a movement model, or not commanded by this user, stay where they
			// are even when selected.
			if (creature.isActionable(owner) && allowMove(creature) && creature.hasMovement()) {
				destination = creature.getMovement().accessEndOfPath();
				destination.translate(delta.x, delta.y);
				/**
				 * this is only a sketch of where the creature will go; the move is committed on release
				 */
				_mapView.assignMobLocation(creature, destination);
			}
		}
		// Shadows are recomputed after the sketched positions change, then the floor is redrawn.
		_mapView.computeShadows();
		_mapView.repaintFloor();
	}

	private void leftDragged_Select(MouseEvent me) {
		_leftVertex_Dest = resolveLocation_Vertex(me, true);
		// A drag that ends on the press vertex builds no rectangle, so the release still counts as
		// a click.
		if (!_leftVertex_Origin.equals(_leftVertex_Dest)) {
			int x = Math.min(_leftVertex_Origin.x, _leftVertex_Dest.x);
			int y = Math.min(_leftVertex_Origin.y, _leftVertex_Dest.y);
			int w = Math.abs(_leftVertex_Dest.x - _leftVertex_Origin.x);
			int h = Math.abs(_leftVertex_Dest.y - _leftVertex_Origin.y);
			_selectionRectangle = new Rectangle(x, y, w, h);
		}
		this._mapView.repaint_Instrument();
	}

	protected void commitMove(List creatures) {
		throw new UnsupportedOperationException("only certain subclasses implement this method");
	}

	protected void cancelMove(AbstractCreatureInPlay creature) {
		throw new UnsupportedOperationException("only certain subclasses implement this method");
	}
	
	@SuppressWarnings("unchecked")
	private void commitIfAnyCreatureActionable(List<AbstractCreatureInPlay> selected) {
		ArrayList<AbstractCreatureInPlay> allowedCreatures = new ArrayList<AbstractCreatureInPlay>(selected.size());
		/**
		 * convert selection to allowed selection; we don't want to do any work on unauthorized creatures
		 * (it's OK for them to be selected but not authorized to move)
		 */
		for (AbstractCreatureInPlay creature : selected) {
			// Creatures without a sketch are dropped as well, because there is nothing to commit
			// for them.
			if (allowMove(creature) && creature.getMovement() != null) {
				allowedCreatures.add(creature);
			}
		}
		if (!allowedCreatures.isEmpty()) {
			GenericMapModel map = _mapView.accessMap();
			for (AbstractCreatureInPlay creature : allowedCreatures) {
				// Creatures on the map are brought to the front before the commit.
				if (creature.isOnMap(map)) {
					map.creatureToFront(creature);
				}
			}
			commitMove(allowedCreatures);
		}
	}

	@Override
	public final void leftReleased(MouseEvent me) {
		if (D20LF.isMacPseudoRightClick(me))
			rightReleased(me);
		else{
			leftReleasedLogic(me);
			_mapView.requestFocus();
			_mapView.repaint();
		}
	}
	
	protected void leftReleasedLogic(MouseEvent me) {
		try {
			final int clickCount = me.getClickCount();

			Point location = resolveLocation_Cell(me, false);
			
			// A double click switches instrument based on what was found under the press: marker,
			// light (DM only), template, or painted floor cell (DM only). More than one of these
			// may fire.
			if(clickCount==2){
				// Now, if the user has double-clicked on a MapMarker, show the MapMarker dialog.
				if(null!=this.markerUnderClick) this.accessMapView().accessApp().demandMapMarkerInstrument();
				
				if(null!=lightUnderClick && accessMapView() instanceof DMMapView ){
					DM dm = (DM)accessMapView().accessApp();
					MapInstrument_FogOfWar fowInstrument = dm.peekFowInstrument();
					dm.accessMapConsoleView().assignInstrument(fowInstrument);
					// The fog-of-war instrument is opened in its light mode, so the light under
					// the click can be edited.
					fowInstrument.setSideMode(fowInstrument.getLightMode());
				}

				if(null != templateUnderClick ){
					MapInstrument_Template instrument = new MapInstrument_Template(getApp(),getApp().getTemplateCommands()); 
					getApp().accessMapConsoleView().assignInstrument(instrument);
					
				}
				
				// if the cell was painted (the user double clicked on a painted area)
				// switch to the color painter
				if( 0 != cellPaintId && (accessMapView() instanceof DMMapView )){
					getApp().accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class).demandInstrument();
					getApp().accessMenu().accessTools("Draw Tools").accessConsole(Console_ColorPainter.class).activate();
				}
			}
			
			if (_creatureUnderLeftClick != null) {
				if (location == null) {
					/**
					 * simply don't allow
					 */
					return;
				}
				Point origin = resolveOrigin(_creatureUnderLeftClick);
				
				// Adjusted for click offset
				Point adjustedLoc = translateLocationByOffset(location);
				
				// Releasing off the path end commits the moves. Releasing on it leaves the
				// sketches, except those whose return path is a single point, which are discarded.
				if (!origin.equals(adjustedLoc)) {
					commitIfAnyCreatureActionable(_mapView.accessSelectedCreatures());
				} else {
					// test if movement as "single point return path"
					
					for(AbstractCreatureInPlay creature : _mapView.accessSelectedCreatures()){
						MapObjectMovementModel movement = creature.getMovement();						
						if( movement != null ){
							if( movement.isReturnPathSinglePoint() ){
								creature.setMovement(null);
							}
						}						
					}
				}
			}
			
			if (_selectionRectangle != null) {
				_mapView.select(_selectionRectangle, MobSelectionModel.resolveSelectionAction(me));
			} else if ((_creatureUnderLeftClick == null) && !_isDoubleClickOnSameCreature) {
				_mapView.accessApp().accessSelectedCreatures().clear();
				_mapView.clearFloat();
			}
		} finally {
			// The finally block runs even after the early return for an off-map release, so press
			// state never leaks into the next gesture.
			cleanupLeftReleased();
			cleanupCommon();
		}
	}
	
	private AbstractApp<?> getApp(){
		return accessMapView().accessApp();
	}
	
	private void cleanupLeftReleased() {
		isDragHappened = false;
		
		_leftVertex_Origin = null;
		_leftVertex_Dest = null;

		markerUnderClick = null;
		
		_creatureUnderLeftClick = null;
		_creatureUnderLeftClickOffset = null;
		
		_selectionRectangle = null;
	}
	
	@Override
	public final void rightPressed(MouseEvent me) {
		_originRight = resolveLocation_Cell(me, true);
		_rightStrayedFromOrigin = false;
		// The press cell is stored first because rightPressedLogic looks up the creature there.
		rightPressedLogic(me);
	}
	
	@Override
	public final void rightReleased(MouseEvent me) {
		if (_originRight != null) {
			// A popup opens only if the press happened here and the pointer never left the press
			// cell.
			if (!_rightStrayedFromOrigin) {
				launchPopup(me);
			}
		}
		rightReleasedLogic(me);
		// Cleanup runs after rightReleasedLogic, so a subclass override can still read
		// _originRight.
		cleanupRightReleased();
	}
	
	protected void rightPressedLogic(MouseEvent me) {
		_creatureUnderRightClick = _mapView.accessMap().getCreature(_originRight);
	}
	
	protected void rightReleasedLogic(MouseEvent me) {
		_creatureUnderRightClick = null;
		
		cleanupCommon();
	}
	
	protected void launchPopup(MouseEvent me) {
		GenericMapView view = accessMapView();
		if (_creatureUnderRightClick != null) {
			final Rectangle creatureBounds = view.getFootprintBounds(_creatureUnderRightClick.getFootprint());
			// The creature menu is anchored at the top-right corner of the creature's footprint.
			launchPopup(view, _creatureUnderRightClick, new Point(creatureBounds.x + creatureBounds.width, creatureBounds.y));
		} else if( !isDragHappened) {
			runMapMenu(me, view);
		}
	}

	private void runMapMenu(MouseEvent me, GenericMapView view) {
		JPopupMenu pop = view.accessApp().accessMapMenu( new Point(me.getX(), me.getY()) );
		pop.show(view, me.getX(), me.getY());
	}
	
	private void cleanupRightReleased() {
		_originRight = null;
		_rightStrayedFromOrigin = true;
	}
	
	private void moveMoveOrDrag(MouseEvent me) {
		if (_originRight != null) {
			if (!_rightStrayedFromOrigin) {
				Point location = resolveLocation_Cell(me, false);
				// Leaving the map also counts as straying.
				if (location == null || !_originRight.equals(location)) {
					_rightStrayedFromOrigin = true;
				}
			}
		}
		
		_mapView.refreshInstrumentDropBar();
	}
	
	@Override
	public final void mouseMoved(MouseEvent me) {
		mouseMovedLogic(me);		
	}

	public void updateTooltip(MouseEvent me) {
		if (null == _mapView) {
			LoggingManager.info(MapInstrument_Default.class, "Short circuiting tooltip becuase _mapView not present");
			return;
		}

		Point point = me.getPoint();
		if (null == point)
			return;

		// A marker tooltip takes priority over a creature tooltip.
		if (MapInstrument_MapMarker.isTooltipApplicable(me, _mapView))
			return;

		AbstractCreatureInPlay creature = _mapView.accessMap().getCreature(
				resolveLocation_Cell(me, true));

		// Only show the creature tooltip when tooltips are enabled
		if (accessMapView().accessApp().showTooltips()) {
			if (creature != null) {
				_mapView.setToolTipText(creature.declareTooltip(accessMapView().accessApp()));
			} else {
				_mapView.setToolTipText(null);
			}
		}
	}
	
	protected void mouseMovedLogic(MouseEvent me) {
		moveMoveOrDrag(me);
	}
	
	@Override
	public final void mouseDragged(MouseEvent me) {
		isDragHappened = true;
		// A creature under the left press means a move drag; otherwise a press vertex means a
		// rectangle selection.
		if (_creatureUnderLeftClick != null) {
			leftDragged_Move(me);
		} else if (_leftVertex_Origin != null) {
			leftDragged_Select(me);
		}
		
		if (_originRight != null) {
			rightDragged(me);
		}
		
		mouseDraggedLogic(me);
	}
	
	protected void mouseDraggedLogic(MouseEvent me) {
		moveMoveOrDrag(me);
	}
	
	private void rightDragged(MouseEvent me) {
		Point location = resolveLocation_Cell(me, true);
		// The view state is shifted by the press cell minus the current cell. For example,
		// pressing at (5,5) and dragging to (7,5) translates the view state by (-2,0).
		if (!_originRight.equals(location)) {
			Point delta = new Point(_originRight.x - location.x, _originRight.y - location.y);
			GenericMapViewState mapState = _mapView.accessState();
			mapState.translate(delta.x, delta.y);
			_mapView.clearFloat();
			// The cached buffer, the visible cells and the shadows depend on the view offset, so
			// each is rebuilt before the repaint.
			_mapView.makeBufferDirty();
			_mapView.rebuildCellsVisible();
			_mapView.computeShadows();
			_mapView.repaint();
		}
	}
	
	private void select(MouseEvent me) {
		Point mousePoint = me.getPoint();
		
		_mapView.select(mousePoint, MobSelectionModel.resolveSelectionAction(me));
		
		_mapView.repaint();
	}
	
	private Point translateLocationByOffset(Point location) {
		Point adjustedLoc = new Point(location.x - _creatureUnderLeftClickOffset.x, 
							location.y - _creatureUnderLeftClickOffset.y);
		return adjustedLoc;
	}
	
	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if (_selectionRectangle != null) {
			g2.setColor(Color.WHITE);
			// The rectangle is held in vertex coordinates and converted to pixels only here, so it
			// follows zoom and pan.
			Point corner = mapView.getVertex(_selectionRectangle.x, _selectionRectangle.y);
			Point corner2 = mapView.getVertex(_selectionRectangle.x + _selectionRectangle.width, _selectionRectangle.y + _selectionRectangle.height);
			g2.drawRect(corner.x, corner.y, corner2.x-corner.x, corner2.y-corner.y);
		}
	}

	public void drawNotOver(Graphics2D g2, GenericMapView mapView) {
		
	}
	
	@Override
	public boolean cancel() {
		// Both button states are reset first, so a cancel during a drag drops the press fields.
		cleanupLeftReleased();
		cleanupRightReleased();
		
		AbstractApp app = accessMapView().accessApp();
		GenericInitModel game = app.accessGame();
		// Outside initiative, no sketch is cancelled here. Only the current creature's sketch is
		// cancelled, and only if this user commands it.
		if (game.isInInit()) {
			/**
			 * cancel any sketched movement of the current creature
			 */
			AbstractCreatureInPlay creature = (AbstractCreatureInPlay) game.accessCurrentCreature();
			if (null != creature) {
				if (creature.getMovement() != null) {
					/**
					 * the creature is currently sketched, attempt to cancel
					 */
					if (creature.isActionable(app.accessUsername())) {
						cancelMove(creature);
					}
				}
			}
		}
		
		app.accessSelectedCreatures().clear();
		_mapView.refresh();
	    
		// It always returns false after clearing the selection and refreshing the view.
		return false;
	}
	
	protected final void cancelCurrentInstrument() {
		accessMapView().accessApp().accessMapConsoleView().cancelInstrument();
	}

	public Console_Abstract accessLinkedConsole() {
		return null;
	}

	public MapInstrumentDropBar_Abstract buildDropBar() {
		// The bar is kept so that updateDropBar can show or hide it. Before this call,
		// updateDropBar does nothing.
		return _dropBar = new MapInstrumentDropBar_Message(this, true);
	}

	public void updateDropBar() {
		if (_dropBar != null) {
			AbstractCreatureInPlay creature;
			AbstractApp app = _mapView.accessApp();
			if (_creatureUnderLeftClick == null) {
				// With no creature under the press, the bar follows the creature whose initiative
				// turn it is.
				creature = (AbstractCreatureInPlay) app.accessGame().accessCurrentCreature();
			} else {
				creature = _creatureUnderLeftClick;
			}
			if (creature != null && creature.isActionable(app.accessUsername())) {
				if (creature.hasMovement()) {
					MapObjectMovementModel movement = creature.getMovement();
					int distance = movement.resolveDistance(app.accessCountDiagonalAsExtra());
					if (distance > 0) {
						if (!_dropBar.isVisible()) {
							_dropBar.setVisible(true);
						}
						
						HTMLBuilder buf = new HTMLTooltip();
						updateDropBarMovement(buf, creature, distance);
						
						Map<String, String> ACTIONS = new HashMap<String, String>();
						try {
							// The verb comes from the "Rules.MovementType.ACTIONS" rules field,
							// keyed by speed type. Any failure leaves the map empty, and the verb
							// then falls back to "moves".
							ACTIONS = (HashMap) Rules.getInstance().getFieldValue("Rules.MovementType.ACTIONS");
						} catch (Exception e) {
						}
						String action = ACTIONS.get(creature.getTemplate().getSpeedType());
						if (null == action) {
							// fall back if not found
							action = "moves";
						}						
						buf.bold(creature.getName()).blank(2).append(action).blank(2);
						buf.bold(_mapView.accessApp().formatUnits(distance));
						_dropBar.assignMessage(buf.conclude());
						return;
					}
				}
			}

			// fall down, no movement or not movable
			if (_dropBar.isVisible()) {
				_dropBar.setVisible(false);
			}
		}
	}

	@SuppressWarnings( "unchecked" )
	private void updateDropBarMovement(HTMLBuilder buf, AbstractCreatureInPlay creature, int distance) {
		// The template speed replaces the legacy speed whenever it is positive.
		int speed = creature.getTemplate().accessSpeeds().accessLegacySpeed();
		if( creature.getTemplate().getSpeed() > 0 )
			speed = creature.getTemplate().getSpeed();
		
		// Defend on a division by zero
		if (0 == speed) {
			return;
		}
		double ratio = (double) distance / speed;

		String color;
		// Four colour bands follow the distance-to-speed ratio: up to 1, up to 2, up to 4, and
		// above 4.
		if (ratio <= 1.00) {
			color = "32cd32";
		} else if (ratio <= 2.00) {
			color = "ffd700";
		} else if (ratio <= 4.00) {
			color = "ffa500";
		} else {
			color = "ff0000";
		}
		
		buf.append("<b><i><font color=#").append(color).append(">");
		int step;
		// Integer division detects a fractional ratio. For example, distance 45 and speed 30 give
		// a ratio of 1.5 while 45/30 is 1, so the step rounds up and the text reads "<2x".
		// Distance 60 gives "2x".
		if (ratio != distance / speed) {   
			step = (int)ratio + 1;
			buf.append('<');                                        
		} else {
			step = (int)ratio;
		}
		
		buf.append(step).append("x");
		buf.append("</font></i></b>").blank( 3 );
	}
	
	protected final Rectangle resolveVertexBounds(Point location) {
		final int cellWidth = _mapView.accessState().getPixelsPerCell();
		Point vAt = _mapView.getVertex(location.x, location.y);
		// This is a cell-sized square centred on the vertex. For example, 40 pixels per cell and a
		// vertex at (200,120) give (180,100,40,40).
		return new Rectangle(vAt.x - (cellWidth/2), vAt.y - (cellWidth/2), cellWidth, cellWidth);
	}
}
