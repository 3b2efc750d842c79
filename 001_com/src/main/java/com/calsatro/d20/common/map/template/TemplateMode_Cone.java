/*
 * Lets the user place a cone-shaped area template on the map in two clicks. While no point is
 * fixed, mouse moves snap both the apex and the aim point to the map's segment grid and move the
 * template origin with them. The first release fixes the apex and later moves only steer the aim
 * point. The second release commits the template through the instrument's commands, then calls
 * targetCreaturesBeneath and notifyTemplateOnMap. On each repaint, draw turns the aim into an
 * angle, keeps it only on a 45-degree step, refills the template cells with a diagonal, fixed
 * radius-3 or straight pattern, and draws an arrow; mouse handlers and draw share the point fields
 * and the state value.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class TemplateMode_Cone extends TemplateMode_Abstract
{

	/**
	 * Snapped aim point in map cell units; in the first phase it equals _anchorAt, afterwards it
	 * follows the mouse alone.
	 */
	private Point2D _at;
	/**
	 * Snapped apex of the cone; it stays null until the first mouse move, which keeps released
	 * from advancing before a point exists.
	 */
	private Point2D _anchorAt;
	/**
	 * End of the cone's axis: the apex plus the unit direction scaled by the radius, or the aim
	 * point itself while the two points coincide.
	 */
	private Point2D _endPoint = new Point();
	/**
	 * Only holds a copy of _at so its distance to the apex can be measured.
	 */
	private Point2D _direction = new Point2D.Float();
	/**
	 * Unit vector from apex to aim point; it stays (0,0) until the aim first differs from the apex
	 * while aiming.
	 */
	private Point2D _nDirection = new Point2D.Float();
	private Point2D _reference = new Point2D.Float();
	/**
	 * Scratch points for the arrow, reused on every repaint rather than allocated; the three
	 * transformed points receive the view positions of the tip and both arms.
	 */
	private Point2D _arrowTip = new Point();
	private Point2D _arrowArmUp = new Point();;
	private Point2D _arrowArmDown = new Point();;
	private Point2D _transformedPoint1 = new Point();;
	private Point2D _transformedPoint2 = new Point();;
	private Point2D _transformedPoint3 = new Point();;

	/**
	 * Last angle that landed on a 45-degree step; draw, floodArea and the arrow use it instead of
	 * the live angle, so the cone jumps between eight directions. It starts at 0, pointing right.
	 */
	private double _previousAngleRadians = 0.0d;
	/**
	 * Tolerance in radians for the angle windows: each direction test accepts its multiple of pi/4
	 * plus or minus this value.
	 */
	public static final double EPSILON = 0.01D;
	/**
	 * Segments per cell, read once in the constructor; moved snaps coordinates to multiples of
	 * 1/_segments.
	 */
	private double _segments = 2;

	/**
	 * Placement phases: FIRST_POINT before the apex is fixed, SECOND_POINT while aiming, NONE once
	 * the template is committed, after which released does nothing and moved only repaints.
	 */
	public static class CreateStates
	{
		public static final int NONE = 0;

		public static final int FIRST_POINT = 1;

		public static final int SECOND_POINT = 2;

	}

	private int _previousState = CreateStates.NONE;
	private int _currentState = CreateStates.FIRST_POINT;

	/**
	 * Zero-size rectangles passed to drawClippedLine2D as the line's start and end.
	 */
	private Rectangle2D _from = new Rectangle();
	private Rectangle2D _to = new Rectangle();

	public TemplateMode_Cone(MapInstrument_Template instrument, MapTemplate template)
	{
		super(instrument);

		_template = template;

		// The x axis every angle is measured from; angles grow toward +y, which floodArea's labels
		// call down.
		_reference.setLocation(1.0D, 0.0D);
		_segments = accessMapView().getSegmentation();
	}

	@Override
	public String formatDropBarMessage()
	{
		return "Place Cone base";
	}

	@Override
	public void pressed(MouseEvent me)
	{
	}

	/**
	 * Cone length in cells, taken from the x component of the template's vector.
	 */
	private double resolveRadius()
	{
		return _template.getVector().x;
	}

	@Override
	public void released(MouseEvent me)
	{
		// The first release needs a prior move so _anchorAt exists; since _at equals _anchorAt at
		// that moment, the origin stays on the apex.
		if((_anchorAt != null) && _currentState == CreateStates.FIRST_POINT)
		{
			_previousState = _currentState;
			_currentState = CreateStates.SECOND_POINT;

			_template.setOrigin(_at);
		}
		else if((_at != null) && _currentState == CreateStates.SECOND_POINT)
		{
			_previousState = _currentState;
			_currentState = CreateStates.NONE;

			MapInstrument_Template instrument = accessInstrument();
			instrument.accessCommands().createTemplate(_template, instrument.isSilentPlacing());
			instrument.cancel();

			targetCreaturesBeneath(_template);

			notifyTemplateOnMap(_template);
		}

	}

	@Override
	public void moved(MouseEvent me)
	{
		// Both points come from the same mouse position and are snapped alike, so they stay equal
		// until the phase changes. Example with _segments 2: map x 4.3 gives round(8.6)/2 = 4.5.
		if(_currentState == CreateStates.FIRST_POINT)
		{
			_anchorAt = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());

			_anchorAt = new Point2D.Double(
					Math.round(_anchorAt.getX() * _segments) / _segments,
					Math.round(_anchorAt.getY() * _segments) / _segments);

			_at = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());

			_at = new Point2D.Double(
					Math.round(_at.getX() * _segments) / _segments,
					Math.round(_at.getY() * _segments) / _segments);

			_template.setOrigin(_at);
			// Ties the template to the map currently shown before it is committed.
			_template.setMapUIN(accessMapView().accessMap().getUIN());
		}
		else if(_currentState == CreateStates.SECOND_POINT)
		{
			// After the apex is fixed only the aim point moves; the template origin is left on the
			// apex.
			_at = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());

			_at = new Point2D.Double(
					Math.round(_at.getX() * _segments) / _segments,
					Math.round(_at.getY() * _segments) / _segments);
		}
		accessMapView().repaint_Instrument();
	}

	@Override
	public void dragged(MouseEvent me)
	{
		moved(me);
	}

	@Override
	public void draw(final Graphics2D g2, final GenericMapView mapView)
	{
		if((_anchorAt != null) && (_at != null))
		{
			// The direction is only recomputed while aiming and when the aim differs from the
			// apex; otherwise _nDirection keeps its last value and the length below would be zero.
			if((_currentState != CreateStates.FIRST_POINT) && ((_at.getX() != _anchorAt.getX()) || (_at.getY() != _anchorAt.getY())))
			{
				double dx = _at.getX() - _anchorAt.getX();
				double dy = _at.getY() - _anchorAt.getY();

				_direction.setLocation(_at.getX(), _at.getY());

				// Example: apex (2,2), aim (5,6): length 5, unit direction (0.6,0.8), and a radius
				// of 6 puts the end point at (5.6,6.8).
				float length = (float) _direction.distance(_anchorAt);

				_nDirection.setLocation(dx / length, dy / length);

				_endPoint.setLocation((_nDirection.getX() * resolveRadius()) + _anchorAt.getX(), (_nDirection.getY() * resolveRadius()) + _anchorAt.getY());
			}
			else
			{
				_endPoint.setLocation(_at.getX(), _at.getY());

			}

			// acos yields 0 to pi, so a direction with negative y is mirrored to 2*pi minus that,
			// covering 0 to 2*pi. Example: (0,1) gives pi/2, labelled down, and (0,-1) gives
			// 3*pi/2, labelled up.
			double angleRadians = computeAngle(_reference, _nDirection);

			if(_nDirection.getY() < _reference.getY())
			{
				angleRadians = (2 * Math.PI) - angleRadians;
			}

			// Remainder past the last multiple of pi/4; only angles from k*pi/4 up to k*pi/4 +
			// EPSILON replace the stored angle. Example: 0.79 rad leaves about 0.0046 and is kept;
			// 0.5 rad is ignored.
			double quarters = (angleRadians % (Math.PI / 4));

			if(quarters < EPSILON)
			{
				_previousAngleRadians = angleRadians;
			}

			if(_currentState == CreateStates.FIRST_POINT)
			{
				// Before the apex is fixed only the target marker is drawn and no cells are
				// filled.
				D20ImageEffects.drawTarget(g2, mapView, _anchorAt, false);
			}
			else
			{
				// The cells are rebuilt before painting, so paintImmediate always shows the
				// current snapped direction.
				floodArea(mapView, _anchorAt, _endPoint, _previousAngleRadians);

				_template.paintImmediate(g2, mapView);

				drawOverlayAsArrow(g2, mapView, _previousAngleRadians);
			}
		}
	}

	private void drawOverlayAsArrow(
			final Graphics2D g2,
			final GenericMapView mapView,
			final double angleRadians)
	{

		D20ImageEffects.drawTarget(g2, mapView, _anchorAt, false);

		if(_currentState == CreateStates.SECOND_POINT && ((_at.getX() != _anchorAt.getX()) || (_at.getY() != _anchorAt.getY())))
		{
			// Works on a copy of the graphics so the colour change stays local; t is read from it
			// but reset, so it only maps arrow points and is never set on g3.
			Graphics2D g3 = (Graphics2D) g2.create();

			AffineTransform t = g3.getTransform();

			t.setToIdentity();

			final Rectangle2D ar = mapView.getCellBounds(_anchorAt);

			// Arrow space: origin at the centre of the apex cell's bounds, x axis along the
			// snapped angle.
			t.translate(ar.getX() + (ar.getWidth() / 2.0D), ar.getY() + (ar.getHeight() / 2.0D));
			t.rotate(angleRadians);

			float cellLength = mapView.resolveMapLengthInCellsToPixelLength(1.0f);

			// The tip sits radius cells along the axis; each arm sits half a cell back and half a
			// cell to one side, giving a right-angled head.
			_arrowTip.setLocation(mapView.resolveMapLengthInCellsToPixelLength((float) resolveRadius()), 0.0D);
			_arrowArmUp.setLocation(_arrowTip.getX() - (cellLength / 2.0F), _arrowTip.getY() - (cellLength / 2.0F));
			_arrowArmDown.setLocation(_arrowTip.getX() - (cellLength / 2.0F), _arrowTip.getY() + (cellLength / 2.0F));

			t.transform(_arrowTip, _transformedPoint1);
			t.transform(_arrowArmUp, _transformedPoint2);
			t.transform(_arrowArmDown, _transformedPoint3);

			// The cast holds because moved always stores a Point2D.Double in _anchorAt; the start
			// is offset by half a cell, as the translation above is.
			Point2D anchorView = mapView.mapFromWorldToView((Point2D.Double) _anchorAt);

			_from.setRect(anchorView.getX() + (ar.getWidth() / 2.0D), anchorView.getY() + (ar.getHeight() / 2.0D), 0, 0);
			_to.setRect(_transformedPoint1.getX(), _transformedPoint1.getY(), 0, 0);

			g3.setColor(Color.ORANGE);
			// Only the shaft goes through the clipping helper; the two arm strokes are drawn
			// unclipped.
			D20ImageEffects.drawClippedLine2D(g3, _from, _to);

			D20ImageEffects.drawUnClippedLine2D(g3, _transformedPoint1, _transformedPoint2);
			D20ImageEffects.drawUnClippedLine2D(g3, _transformedPoint1, _transformedPoint3);
			g3.dispose();
		}
	}

	/**
	 * Angle at origin between the rays to first and second, from 0 to pi.
	 */
	private double computeAngleWithPoints(Point2D origin, Point2D first, Point2D second)
	{
		Point2D v0 = new Point2D.Double(first.getX() - origin.getX(), first.getY() - origin.getY());
		Point2D v1 = new Point2D.Double(second.getX() - origin.getX(), second.getY() - origin.getY());
		return computeAngle(v0, v1);
	}

	private double computeAngle(Point2D v0, Point2D v1)
	{
		double dotProduct = computeDotProduct(v0, v1);
		double length1 = computeLength(v0);
		double length2 = computeLength(v1);
		double denominator = (length1 * length2);
		// A zero-length vector makes the cosine 0, so the result is pi/2 instead of a division by
		// zero.
		double product = (denominator != 0.0d) ? (dotProduct / denominator) : 0.0d;
		return Math.acos(product);
	}

	private double computeDotProduct(Point2D v0, Point2D v1)
	{
		return (v0.getX() * v1.getX()) + (v0.getY() * v1.getY());
	}

	public double computeLength(Point2D v0)
	{
		return Math.sqrt((v0.getX() * v0.getX()) + (v0.getY() * v0.getY()));
	}

	protected void floodArea(GenericMapView mapView, Point2D anchor, Point2D target, double angleRadians)
	{
		// Every call starts from an empty cell set; floodArea15Foot and floodArea90s only add to
		// it.
		_template.clear();

		Point2D plotPoint = null;
		double radius = resolveRadius();
		double sum = 0.0D;
		boolean isOdd = false;

		// dx and dy are the step signs; the four windows below are pi/4, 3*pi/4, 5*pi/4 and
		// 7*pi/4, each plus or minus EPSILON, matching the down-right, down-left, up-left and
		// up-right labels.
		double dx = 1;
		double dy = 1;

		double x0 = 0;
		double y0 = 0;

		/*
		 * Diagonal cones start one cell away from the anchor.
		 */
		if((angleRadians > 0.7753981633974483) && (angleRadians < 0.7953981633974483))
		{
			// down right
			x0 = anchor.getX() + 1;
			y0 = anchor.getY() + 1;

			dx = 1;
			dy = 1;
		}
		else if((angleRadians > 2.346194490192345) && (angleRadians < 2.3661944901923446))
		{
			// down left
			x0 = anchor.getX() - 1;
			y0 = anchor.getY() + 1;

			dx = -1;
			dy = 1;
		}
		else if((angleRadians > 3.9169908169872416) && (angleRadians < 3.936990816987241))
		{
			// up left
			x0 = anchor.getX() - 1;
			y0 = anchor.getY() - 1;

			dx = -1;
			dy = -1;
		}
		else if((angleRadians > 5.487787143782138) && (angleRadians < 5.507787143782138))
		{
			// up right
			dx = 1;
			dy = -1;

			x0 = anchor.getX() + 1;
			y0 = anchor.getY() - 1;

		}
		else if(radius == 3)
		{
			// A non-diagonal angle with radius exactly 3 uses the fixed pattern; every other
			// radius uses the straight wedge.
			this.floodArea15Foot(mapView, anchor, target, angleRadians);
			return;
		}
		else
		{
			this.floodArea90s(mapView, anchor, target, angleRadians);
			return;
		}

		double cx = x0;
		double cy = y0;

		// Walks the diagonal; at each step a column and a row run out from the diagonal cell for
		// radius minus sum cells, while sum grows by 2, 1, 2, 1. Example, radius 6: sums 0, 2, 3,
		// 5 give arms of 6, 4, 3 and 1 cells, then the loop stops at 6.
		while(sum < radius)
		{
			// Cells off the map are skipped but still count toward the distance.
			if(mapView.isCellOnMap(cx, cy))
			{
				plotPoint = roundToSegment(new Point2D.Double(cx, cy));
				_template.toggleCell(plotPoint);
			}

			// The column starts at cy itself, so the diagonal cell reaches toggleCell again here
			// and once more in the row walk.
			double sumY = sum;
			double y = cy;
			while(sumY < radius)
			{
				if(mapView.isCellOnMap(cx, y))
				{
					plotPoint = roundToSegment(new Point2D.Double(cx, y));
					_template.toggleCell(plotPoint);
				}

				sumY++;
				y += dy;
			}

			double sumX = sum;
			double x = cx;
			while(sumX < radius)
			{
				if(mapView.isCellOnMap(x, cy))
				{
					plotPoint = roundToSegment(new Point2D.Double(x, cy));
					_template.toggleCell(plotPoint);
				}

				sumX++;
				x += dx;
			}

			cx += dx;
			cy += dy;
			sum += isOdd ? 1 : 2;
			isOdd = !isOdd;
		}
	}

	protected void floodArea15Foot(GenericMapView mapView, Point2D anchor, Point2D target, double angleRadians)
	{
		// Fixed shape: three cells straight along the axis, then two cells on each neighbouring
		// line starting one cell further out, seven in all.
		double x0 = anchor.getX();
		double y0 = anchor.getY();

		Point2D plotPoint = null;

		// Right needs an angle below EPSILON. Any angle fitting neither horizontal test nor the
		// down window is drawn as up; the same holds in floodArea90s.
		if((angleRadians < EPSILON) || ((angleRadians > Math.PI - EPSILON) && (angleRadians < Math.PI + EPSILON)))
		{
			if(angleRadians < EPSILON)
			{
				// right

				for(double i = x0 + 1; i < x0 + 4; i++)
				{
					if(mapView.isCellOnMap(i, y0))
					{
						plotPoint = roundToSegment(new Point2D.Double(i, y0));
						_template.toggleCell(plotPoint);
					}
				}

				// Shifts to the neighbouring row below; the following shift of 2 reaches the row
				// above.
				y0 = y0 + 1;
				for(double i = x0 + 2; i < x0 + 4; i++)
				{
					if(mapView.isCellOnMap(i, y0))
					{
						plotPoint = roundToSegment(new Point2D.Double(i, y0));
						_template.toggleCell(plotPoint);
					}
				}

				y0 = y0 - 2;
				for(double i = x0 + 2; i < x0 + 4; i++)
				{
					if(mapView.isCellOnMap(i, y0))
					{
						plotPoint = roundToSegment(new Point2D.Double(i, y0));
						_template.toggleCell(plotPoint);
					}
				}

			}
			else
			{
				// left
				for(double i = x0 - 1; i > x0 - 4; i--)
				{
					if(mapView.isCellOnMap(i, y0))
					{
						plotPoint = roundToSegment(new Point2D.Double(i, y0));
						_template.toggleCell(plotPoint);
					}
				}

				y0 = y0 + 1;
				for(double i = x0 - 2; i > x0 - 4; i--)
				{
					if(mapView.isCellOnMap(i, y0))
					{
						plotPoint = roundToSegment(new Point2D.Double(i, y0));
						_template.toggleCell(plotPoint);
					}
				}
				y0 = y0 - 2;
				for(double i = x0 - 2; i > x0 - 4; i--)
				{
					if(mapView.isCellOnMap(i, y0))
					{
						plotPoint = roundToSegment(new Point2D.Double(i, y0));
						_template.toggleCell(plotPoint);
					}
				}
			}
		}
		else
		{
			if((angleRadians > 1.5607963267948965) && (angleRadians < 1.5807963267948966))
			{
				// down

				for(double i = y0 + 1; i < y0 + 4; i++)
				{
					if(mapView.isCellOnMap(x0, i))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0, i));
						_template.toggleCell(plotPoint);
					}
				}
				// Same shape turned vertical: the column right of the axis, then the one to its
				// left.
				x0 = x0 + 1;
				for(double i = y0 + 2; i < y0 + 4; i++)
				{
					if(mapView.isCellOnMap(x0, i))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0, i));
						_template.toggleCell(plotPoint);
					}
				}
				x0 = x0 - 2;
				for(double i = y0 + 2; i < y0 + 4; i++)
				{
					if(mapView.isCellOnMap(x0, i))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0, i));
						_template.toggleCell(plotPoint);
					}
				}
			}
			else
			{
				// up

				for(double i = y0 - 1; i > y0 - 4; i--)
				{
					if(mapView.isCellOnMap(x0, i))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0, i));
						_template.toggleCell(plotPoint);
					}
				}
				x0 = x0 + 1;
				for(double i = y0 - 2; i > y0 - 4; i--)
				{
					if(mapView.isCellOnMap(x0, i))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0, i));
						_template.toggleCell(plotPoint);
					}
				}

				x0 = x0 - 2;
				for(double i = y0 - 2; i > y0 - 4; i--)
				{
					if(mapView.isCellOnMap(x0, i))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0, i));
						_template.toggleCell(plotPoint);
					}
				}

			}

		}
	}

	/**
	 * Straight wedge two lines wide at its base: each step moves one line further from the apex
	 * and adds one line on each side. Example, radius 6 pointing right: the lines from the axis
	 * outward span 6, 4, 3 and 1 cells.
	 */
	protected void floodArea90s(GenericMapView mapView, Point2D anchor, Point2D target, double angleRadians)
	{
		double x0 = 0.0d;
		double y0 = 0.0d;

		double cx = 0.0d;
		double cy = 0.0d;

		double d = 0.0d;

		Point2D plotPoint = null;
		double radius = resolveRadius();
		double sum = 0.0D;
		boolean isOdd = false;
		double dx = 0;
		double dy = 0;

		if((angleRadians < EPSILON) || ((angleRadians > Math.PI - EPSILON) && (angleRadians < Math.PI + EPSILON)))
		{
			// left or right
			if(angleRadians < EPSILON)
			{
				// right
				dx = 1;
			}
			else
			{
				// left
				dx = -1;
			}

			// dy is fixed at 1: cy walks one side of the axis and y0 - d mirrors it on the other.
			dy = 1.0;
			y0 = anchor.getY();
			x0 = anchor.getX() + dx;

			cx = x0;
			cy = y0;

			while(sum < radius)
			{
				if(mapView.isCellOnMap(cx, cy))
				{
					plotPoint = roundToSegment(new Point2D.Double(cx, cy));
					_template.toggleCell(plotPoint);
				}

				// With cy = y0 + k, d is k + 1, so row y0 + k pairs with row y0 - k - 1; the first
				// step fills rows y0 and y0 - 1.
				d = Math.abs(y0 - cy - 1);
				if(mapView.isCellOnMap(cx, y0 - d))
				{
					plotPoint = roundToSegment(new Point2D.Double(cx, y0 - d));
					_template.toggleCell(plotPoint);
				}

				double sumX = sum;
				double x = cx + dx;
				// The walk starts one past cx, which is already filled above, hence radius - 1.
				// Example, radius 6: the first step covers x0 to x0 + 5 on both rows.
				while(sumX < radius - 1)
				{
					if(mapView.isCellOnMap(x, cy))
					{
						plotPoint = roundToSegment(new Point2D.Double(x, cy));
						_template.toggleCell(plotPoint);
					}

					if(mapView.isCellOnMap(x, y0 - d))
					{
						plotPoint = roundToSegment(new Point2D.Double(x, y0 - d));
						_template.toggleCell(plotPoint);
					}

					sumX++;
					x += dx;
				}

				cx += dx;
				cy += dy;
				// Same 2, 1, 2, 1 distance count as the diagonal fill.
				sum += isOdd ? 1 : 2;
				isOdd = !isOdd;
			}

		}
		else
		{
			if((angleRadians > 1.5607963267948965) && (angleRadians < 1.5807963267948966))
			{
				// down
				dy = 1;
			}
			else
			{
				// up
				dy = -1;
			}

			// Axes swapped: cx walks right of the axis and x0 - d mirrors each column to the left
			// of it.
			dx = 1.0;
			y0 = anchor.getY() + dy;
			x0 = anchor.getX();

			cx = x0;
			cy = y0;

			while(sum < radius)
			{
				if(mapView.isCellOnMap(cx, cy))
				{
					plotPoint = roundToSegment(new Point2D.Double(cx, cy));
					_template.toggleCell(plotPoint);
				}

				d = Math.abs(x0 - cx - 1);
				if(mapView.isCellOnMap(x0 - d, cy))
				{
					plotPoint = roundToSegment(new Point2D.Double(x0 - d, cy));
					_template.toggleCell(plotPoint);
				}

				double sumY = sum;
				double y = cy + dy;
				while(sumY < radius - 1)
				{
					if(mapView.isCellOnMap(cx, y))
					{
						plotPoint = roundToSegment(new Point2D.Double(cx, y));
						_template.toggleCell(plotPoint);
					}

					if(mapView.isCellOnMap(x0 - d, y))
					{
						plotPoint = roundToSegment(new Point2D.Double(x0 - d, y));
						_template.toggleCell(plotPoint);
					}

					sumY++;
					y += dy;
				}

				cx += dx;
				cy += dy;
				sum += isOdd ? 1 : 2;
				isOdd = !isOdd;
			}
		}
	}

	/**
	 * Snaps the point in place and returns the same object; the segmentation is read from the
	 * application's map view on each call, not from _segments. Example with 3 segments: 1.4
	 * becomes round(4.2)/3 = 4/3.
	 */
	public Point2D roundToSegment(Point2D plotPoint)
	{
		// make sure points are mapped as .0 .5, .33, etc depending on the segment
		// ie; 0.5 = 2 segments per cell
		// ie; 0.33 = 3 segments per cell
		double segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();

		double xs = Math.round(plotPoint.getX() * segments) / segments;
		double ys = Math.round(plotPoint.getY() * segments) / segments;

		plotPoint.setLocation(xs, ys);

		return plotPoint;
	}
}
