package com.calsatro.d20.common.map;

import java.awt.Point;
import java.io.Serializable;

/**
 * View settings for one map: zoom index, focus cell, grid visibility and the step used when
 * panning.
 */
public final class GenericMapViewState implements Serializable {
	private static final long serialVersionUID = 1140490728299289999L;
	private static final int DEFAULT_PIX_PER_CELL = 32;
	/**
	 * Pixels per cell for each zoom index, ascending; index 0 is the farthest zoom-out and the
	 * last of the 44 entries the closest.
	 */
	public static final int[] ZOOMS = new int[] {1, 2, 4, 6, 8, 10, 12, 14, 16, 20, 24, 32, 40, 44, 48, 52, 56, 64, 72, 80, 88, 96, 104, 112, 120, 128, 136, 144, 152, 160, 168, 176, 184, 192, 200, 208, 216, 222, 230, 238, 246, 256, 320, 384};

	/**
	 * Starts at index 44 / 2 = 22, which is 104 pixels per cell.
	 */
	private int _zoomLevel = ZOOMS.length / 2;
	private Point _focus = null;
	private boolean _isGridVisible = true;
	private int _deltaMapJump = 1;

	public int getPixelsPerCell() {
		return ZOOMS[_zoomLevel];
	}

	public int getZoom() {
		return _zoomLevel;
	}
	
	/**
	 * No range check here. Keep the index within 0..ZOOMS.length - 1, or getPixelsPerCell will
	 * index past the array.
	 */
	public void setZoom(int zoom) {
		_zoomLevel = zoom;
	}

	public boolean isZoomedOut() {
		return _zoomLevel == 0;
	}

	public boolean isZoomedIn() {
		return _zoomLevel == ZOOMS.length - 1;
	}

	/**
	 * @return the focus cell; (-1,-1) while none is set
	 */
	public Point getFocus() {
		if (_focus == null)
			_focus = new Point(-1, -1);

		return _focus;
	}

	public void setFocus(Point focus) {
		_focus = focus;
	}

	public boolean isGridVisible() {
		return _isGridVisible;
	}

	public void setGridVisible(boolean visible) {
		_isGridVisible = visible;
	}

	public int getMapJumpDelta() {
		return _deltaMapJump;
	}

	public void setMapJumpDelta(int delta) {
		_deltaMapJump = delta;
	}

	/**
	 * Moves in steps of the jump delta. For example, with a delta of 3, translate(1, 0) moves the
	 * focus 3 cells in x. The Point given to setFocus is changed in place; with no focus set it
	 * moves from (-1,-1).
	 */
	public void translate(int dx, int dy) {
		getFocus().translate(dx * _deltaMapJump, dy * _deltaMapJump);
	}

	@Override
	public String toString() {
		return "Focus=" + _focus;
	}
}
