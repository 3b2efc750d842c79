/*
 * Places a line-shaped template on the map by mouse. Cursor moves are snapped to the map's
 * segmentation; a first release fixes the base cell and a second release fixes the heading and
 * commits the template. The state fields go FIRST_POINT, SECOND_POINT, NONE, so a commit needs
 * both releases in that order, each after a move. On every draw the cursor heading is normalised
 * and stretched to the template length. A Bresenham-style walk then marks the cells under that
 * line, adding parallel copies for wider templates, and an arrow from the base shows the heading.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class TemplateMode_Line extends TemplateMode_Abstract {
    /**
     * Latest snapped cursor position in map coordinates; in the first state it equals the anchor,
     * and after that it only supplies the heading.
     */
    private Point2D _at;
    /**
     * Snapped base cell of the line; it becomes the template origin and stops following the mouse
     * once the first release moves the state on.
     */
    private Point2D _anchorAt;
    /**
     * Far end of the line, recomputed on each draw as anchor plus unit heading times
     * resolveLength.
     */
    private Point2D _endPoint = new Point2D.Double();


    private Point2D _direction = new Point2D.Float();
    /**
     * Unit heading computed in draw and read again by the arrow overlay; _reference is fixed at
     * (1, 0) by the constructor, and the arrow angle is measured against it.
     */
    private Point2D _nDirection = new Point2D.Double();
    private Point2D _reference = new Point2D.Double();

    /**
     * Arrow points in unrotated pixel space relative to the anchor cell centre: the tip lies along
     * +x and the arms sit half a cell back and half a cell to each side.
     */
    private Point2D _arrowTip = new Point2D.Double();
    private Point2D _arrowArmUp = new Point2D.Double();
    private Point2D _arrowArmDown = new Point2D.Double();

    /**
     * The arrow points after rotation and translation, in view pixels, reused across frames.
     */
    private Point2D _transformedPoint1 = new Point2D.Double();
    private Point2D _transformedPoint2 = new Point2D.Double();
    private Point2D _transformedPoint3 = new Point2D.Double();
    /**
     * Snap granularity: coordinates are rounded to multiples of 1/_segments, so with 2, x = 3.3
     * becomes round(6.6) / 2 = 3.5; the constructor replaces this default with the map view's
     * value.
     */
    private double _segments = 2;

    public static class CreateStates {

        public static final int NONE = 0;
        public static final int FIRST_POINT = 1;
        public static final int SECOND_POINT = 2;
    }

    private int _previousState = CreateStates.NONE;
    /**
     * Creation starts in FIRST_POINT; after the commit the state is NONE, and neither branch of
     * released matches that state.
     */
    private int _currentState = CreateStates.FIRST_POINT;


    public TemplateMode_Line(MapInstrument_Template instrument, MapTemplate template) {
        super(instrument);
        this._template = template;
        this._reference.setLocation(1, 0);
        // Segmentation is read once here; later cursor snapping in moved uses this cached value.
        this._segments = this.accessMapView().getSegmentation();
    }

    @Override
    public String formatDropBarMessage() {
        return "Place Line base";
    }

    @Override
    public void pressed(MouseEvent me) {

    }

    /**
     * Number of steps the walk may take beyond the base cell, which is marked at distance 0; a
     * vector x of 6 gives 5, so a straight line covers six cells.
     */
    private int resolveLength() {
        return (this._template.getVector().x -1);
    }

    @Override
    public void released(MouseEvent me) {

        // The first release needs a prior move, because only moved sets _anchorAt; it fixes the
        // origin and ties the template to the current map's UIN.
        if (this._anchorAt != null && this._currentState == CreateStates.FIRST_POINT) {

            this._previousState = this._currentState;
            this._currentState = CreateStates.SECOND_POINT;

            this._template.setOrigin(this._anchorAt);
            this._template.setMapUIN(this.accessMapView().accessMap().getUIN());

        } else if (this._at != null && this._currentState == CreateStates.SECOND_POINT) {

            // The second release commits: the template goes to the instrument's commands with the
            // instrument's silent flag, and the instrument is cancelled. Only then is the template
            // passed to targetCreaturesBeneath and notifyTemplateOnMap, carrying the cells marked
            // by the latest draw.
            this._previousState = this._currentState;
            this._currentState = CreateStates.NONE;

            MapInstrument_Template instrument = this.accessInstrument();
            instrument.accessCommands().createTemplate(this._template, instrument.isSilentPlacing());
            instrument.cancel();

            targetCreaturesBeneath(this._template);

            notifyTemplateOnMap(this._template);

        }
    }


    @Override
    public void moved(MouseEvent me) {

        // In the first state anchor and cursor both follow the mouse, so draw sees them equal and
        // marks only the base cell.
        if (this._currentState == CreateStates.FIRST_POINT) {

            this._anchorAt = this.accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
            this._anchorAt = new Point2D.Double((Math.round(this._anchorAt.getX() * _segments)) / _segments, (Math.round(this._anchorAt.getY() * _segments)) / _segments);


            this._at = this.accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
            this._at = new Point2D.Double((Math.round(this._at.getX() * _segments)) / _segments, (Math.round(this._at.getY() * _segments)) / _segments);

            this._template.setOrigin(this._anchorAt);

        } else if (this._currentState == CreateStates.SECOND_POINT) {
            // In the second state only the cursor moves; the anchor stays where the first release
            // left it.
            this._at = this.accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
            this._at = new Point2D.Double((Math.round(this._at.getX() * _segments)) / _segments, (Math.round(this._at.getY() * _segments)) / _segments);

        }
        // Repaint so that draw runs with the new points.
        this.accessMapView().repaint_Instrument();
    }

    @Override
    public void dragged(MouseEvent me) {
        // A drag is handled as a move, so press-drag-release still places the base only on
        // release.
        moved(me);
    }

    @Override
    public void draw(Graphics2D g2, GenericMapView mapView) {

        if (this._anchorAt != null && this._at != null) {
            // The heading is computed only once the base is fixed and the cursor is off it, which
            // keeps length non-zero. Example: anchor (0, 0) and cursor (3, 4) give length 5 and
            // heading (0.6, 0.8); with resolveLength 5 the end point is (3, 4).
            if ((this._currentState != CreateStates.FIRST_POINT) && !((this._at.getX() == this._anchorAt.getX()) && (this._at.getY() == this._anchorAt.getY()))) {
                double dx = this._at.getX() - this._anchorAt.getX();
                double dy = this._at.getY() - this._anchorAt.getY();
                this._direction.setLocation(this._at.getX(), this._at.getY());
                float length = (float) this._direction.distance(this._anchorAt);
                this._nDirection.setLocation(dx / length, dy / length);
                this._endPoint.setLocation(this._nDirection.getX() * resolveLength() + this._anchorAt.getX(), this._nDirection.getY() * resolveLength() + this._anchorAt.getY());
            } else {
                // In the first state, or with the cursor on the base, the end point is the cursor
                // itself, so the walk covers only the base cell.
                this._endPoint.setLocation(this._at.getX(), this._at.getY());
            }

            // Cells are cleared and re-marked every frame, the template paints them, and the arrow
            // is drawn on top.
            floodArea(mapView, this._anchorAt, this._endPoint, this._template.getWidth());
            this._template.paintImmediate(g2, mapView);
            drawOverlayAsArrow(g2, mapView, this._reference, this._nDirection);
        }
    }

    private void drawOverlayAsArrow(Graphics2D g2, GenericMapView mapView, Point2D reference, Point2D nDirection) {
        D20ImageEffects.drawTarget(g2, mapView, this._anchorAt, false);
        // The arrow is drawn only while the heading is being chosen and the cursor is off the
        // base, which is when _nDirection was just recomputed.
        if ((this._currentState == CreateStates.SECOND_POINT) && !((this._at.getX() == this._anchorAt.getX()) && (this._at.getY() == this._anchorAt.getY()))) {
            // acos yields only 0..π, so headings with negative y are mirrored to 2π minus the
            // angle. For (0, -1), acos gives π/2, which becomes 3π/2, and rotating +x by 3π/2
            // points to (0, -1) as required.
            double angleRadians = computeAngle(this._reference, this._nDirection);
            if (this._nDirection.getY() < this._reference.getY()) {
                angleRadians = (Math.PI * 2) - angleRadians;
            }
            // A copy of g2, so the orange colour does not leak to later painting; it is disposed
            // at the end.
            Graphics2D g3 = (Graphics2D) g2.create();
            // getTransform returns a copy; it is reset and used only to compute arrow points and
            // is never installed on g3.
            AffineTransform t = g3.getTransform();
            t.setToIdentity();
            Rectangle2D ar = mapView.getCellBounds(this._anchorAt);
            // Translate then rotate, so the arrow points are rotated about the origin first and
            // then moved to the anchor cell centre.
            t.translate(ar.getX() + ar.getWidth() / 2, ar.getY() + ar.getHeight() / 2);
            t.rotate(angleRadians);
            float cellLength = mapView.resolveMapLengthInCellsToPixelLength(1);
            // The tip sits resolveLength cells out, matching where the walk ends for straight
            // headings.
            this._arrowTip.setLocation(mapView.resolveMapLengthInCellsToPixelLength(resolveLength()), 0);
            this._arrowArmUp.setLocation(this._arrowTip.getX() - (cellLength / 2), this._arrowTip.getY() - (cellLength / 2));
            this._arrowArmDown.setLocation(this._arrowTip.getX() - (cellLength / 2), this._arrowTip.getY() + (cellLength / 2));
            t.transform(this._arrowTip, this._transformedPoint1);
            t.transform(this._arrowArmUp, this._transformedPoint2);
            t.transform(this._arrowArmDown, this._transformedPoint3);

            Point2D a = mapView.mapFromWorldToView((Point2D.Double) this._anchorAt);
            // The shaft starts at the anchor's view position plus half a cell and is drawn
            // clipped; the two arms are drawn unclipped.
            this._from.setRect(a.getX() + ar.getWidth()/2, a.getY() + ar.getHeight()/2, 0, 0);
            this._to.setRect(this._transformedPoint1.getX(), this._transformedPoint1.getY(), 0,0);
            g3.setColor(Color.ORANGE);
            D20ImageEffects.drawClippedLine2D(g3, this._from, this._to);

            D20ImageEffects.drawUnClippedLine2D(g3, this._transformedPoint1, this._transformedPoint2);
            D20ImageEffects.drawUnClippedLine2D(g3, this._transformedPoint1, this._transformedPoint3);
            g3.dispose();
        }
    }

    /**
     * Angle at origin between two points, found by turning both into vectors relative to origin.
     */
    private double computeAngleWithPoints(Point2D origin, Point2D point1, Point2D point2) {
        Point2D v0 = new Point2D.Double(point1.getX() - origin.getX(), point1.getY() - origin.getY());
        Point2D v1 = new Point2D.Double(point2.getX() - origin.getX(), point2.getY() - origin.getY());
        return computeAngle(v0, v1);
    }

    private double computeAngle(Point2D v0, Point2D v1) {
        double dotProduct = computeDotProduct(v0, v1);
        double length1 = computeLength(v0);
        double length2 = computeLength(v1);
        double denominator = length1 * length2;
        // A zero-length vector gives a product of 0, so acos returns π/2 instead of the code
        // dividing by zero.
        double product = (denominator != 0) ? dotProduct / denominator : 0;
        return Math.acos(product);
    }

    private double computeDotProduct(Point2D v0, Point2D v1) {
        return (v0.getX() * v1.getX()) + (v0.getY() * v1.getY());
    }

    public double computeLength(Point2D v0) {
        return Math.sqrt((v0.getX() * v0.getX()) + (v0.getY() * v0.getY()));
    }

    private Rectangle2D _from = new Rectangle2D.Double();
    private Rectangle2D _to = new Rectangle2D.Double();

    /**
     * Variant of draw that walks a single-width line, normalises into _direction, and ends with a
     * reticle on the last marked cell instead of an arrow. Only the width-taking floodArea clears
     * the template, so cells marked earlier stay.
     */
    public void draw1(Graphics2D g2, GenericMapView mapView) {
        if (this._anchorAt != null && this._at != null) {
            if ((this._currentState != CreateStates.FIRST_POINT) && !((this._at.getX() == this._anchorAt.getX()) && (this._at.getY() == this._anchorAt.getY()))) {
                double dx = this._at.getX() - this._anchorAt.getX();
                double dy = this._at.getY() - this._anchorAt.getY();
                this._direction.setLocation(this._at.getX(), this._at.getY());
                double length = this._direction.distance(this._anchorAt);
                this._direction.setLocation(dx / length, dy / length);
                this._endPoint.setLocation(this._direction.getX() * resolveLength() + this._anchorAt.getX(), this._direction.getY() * resolveLength() + this._anchorAt.getY());
            } else {
                this._endPoint.setLocation(this._at.getX(), this._at.getY());
            }
            Point2D plotPoint = floodArea(mapView, this._anchorAt, this._endPoint);
            this._template.paintImmediate(g2, mapView);
            // plotPoint is non-null here because the walk always returns a point.
            drawOverlayAsCircle(g2, mapView, this._anchorAt, plotPoint);
        }
    }

    private void drawOverlayAsCircle(Graphics2D g2, GenericMapView mapView, Point2D anchorAt, Point2D plotPoint) {
        D20ImageEffects.drawTarget(g2, mapView, this._anchorAt, false);

        Rectangle2D ar = mapView.getCellBounds(this._anchorAt);
        Point2D a = mapView.mapFromWorldToView((Point2D.Double) this._anchorAt);
        Point2D b = mapView.mapFromWorldToView((Point2D.Double) plotPoint);

        // Both ends are offset by half the anchor cell's size, so the line joins cell centres.
        this._from.setRect(a.getX() + ar.getWidth() / 2, a.getY() + ar.getHeight() / 2, 0, 0);
        this._to.setRect(b.getX() + ar.getWidth() / 2, b.getY() + ar.getHeight() / 2, 0, 0);

        g2.setColor(Color.ORANGE);
        D20ImageEffects.drawClippedLine2D(g2, this._from, this._to);


        Rectangle2D er = mapView.getCellBounds(plotPoint);

        Rectangle2D targetBounds = mapView.getCellBounds(plotPoint);

        double thickness = 8.0D;
        // pp is an eighth of a cell, so pp * thickness / 4 is a quarter cell, which centres the
        // half-cell ellipse. At 40 pixels per cell with 40-pixel bounds, pp is 5, the offset is
        // 10, and the ellipse spans x+10 to x+30 around the centre x+20. The stroke is then max(1,
        // 5) = 5.
        double pp = mapView.accessState().getPixelsPerCell() / thickness;
        double ex = er.getX() + targetBounds.getWidth() / 2.0D - pp * thickness / 4.0D;
        double ey = er.getY() + targetBounds.getHeight() / 2.0D - pp * thickness / 4.0D;
        Ellipse2D reticle = new Ellipse2D.Double(ex, ey, targetBounds.getWidth() / 2.0D, targetBounds.getHeight() / 2.0D);
        Graphics2D g3 = (Graphics2D) g2.create();
        // Nearly opaque white fill with a translucent blue outline.
        Color reticleFill = D20LF.C.withAlpha(Color.WHITE, 250);
        g3.setColor(reticleFill);
        g3.fill(reticle);
        Color reticleOutline = D20LF.C.withAlpha(Color.BLUE, 100);
        g3.setColor(reticleOutline);
        g3.setStroke(new BasicStroke((float) Math.max(1.0D, pp)));
        g3.draw(reticle);
        g3.dispose();
    }

    /**
     * For a wide line, the template is cleared, the main line is walked, and then copies are
     * walked, each shifted one more cell sideways. The point returned is the end of the main line.
     */
    protected Point2D floodArea(GenericMapView mapView, Point2D anchor, Point2D target, double width) {
        this._template.clear();
        int shiftX = 0;
        int shiftY = 0;
        Point2D retv;
        if (width <= 1) {
            retv = floodArea(mapView, anchor, target);
        } else {
            retv = floodArea(mapView, anchor, target);
            // pick the side to which the extra parallel lines are shifted, based on the direction
            if ((target.getY() > anchor.getY()) && (target.getX() == anchor.getX())) {
                shiftX++;
                shiftY = 0;
            } else if ((target.getY() > anchor.getY()) && (target.getX() > anchor.getX())) {
                shiftX++;
                shiftY = 0;
            }
            if ((target.getX() > anchor.getX()) && (target.getY() == anchor.getY())) {
                shiftX = 0;
                shiftY--;
            } else if ((target.getX() > anchor.getX()) && (target.getY() < anchor.getY())) {
                shiftX = 0;
                shiftY--;
            }
            if ((target.getY() < anchor.getY()) && (target.getX() == anchor.getX())) {
                shiftX--;
                shiftY = 0;
            } else if ((target.getY() < anchor.getY()) && (target.getX() < anchor.getX())) {
                shiftX--;
                shiftY = 0;
            }
            if ((target.getX() < anchor.getX()) && (target.getY() == anchor.getY())) {
                shiftX = 0;
                shiftY++;
            } else if ((target.getX() < anchor.getX()) && (target.getY() > anchor.getY())) {
                shiftX = 0;
                shiftY++;
            }
            // Both parity branches run the same loop, with copy i offset by shift times i. Width 3
            // heading right adds lines at y-1 and y-2, and a fractional width such as 2.5 still
            // adds copies for i = 1 and 2.
            if (width % 2 == 0) {
                Point2D a;
                Point2D t;
                double offsetY = 0;
                for (int i = 1; i < width; i++) {
                    double offsetX = (shiftX * i);
                    offsetY = (shiftY * i);
                    a = new Point2D.Double(anchor.getX() + offsetX, anchor.getY() + offsetY);
                    t = new Point2D.Double(target.getX() + offsetX, target.getY() + offsetY);
                    // Each copy gets its own walk capped by the template length, and its end point
                    // is discarded.
                    floodArea(mapView, a, t);
                }
            } else {
                Point2D a;
                Point2D t;
                double offsetY = 0;
                for (int i = 1; i < width; i++) {
                    double offsetX = (shiftX * i);
                    offsetY = (shiftY * i);
                    a = new Point2D.Double(anchor.getX() + offsetX, anchor.getY() + offsetY);
                    t = new Point2D.Double(target.getX() + offsetX, target.getY() + offsetY);
                    floodArea(mapView, a, t);
                }
            }
        }
        return retv;
    }


    /**
     * Marks the cells along the line from anchor to target (Bresenham style), stopping once the
     * travelled distance exceeds the template length. Diagonal steps alternately count 1 and 2.
     * Returns the last cell that was marked.
     */
    protected Point2D floodArea(GenericMapView mapView, Point2D anchor, Point2D target) {
        double x0 = anchor.getX();
        double y0 = anchor.getY();
        double x1 = target.getX();
        double y1 = target.getY();

        // Signs are folded into stepx and stepy and the deltas are doubled, so the walk only ever
        // adds ±1 per axis.
        double dy = y1 - y0;
        double dx = x1 - x0;
        int stepy;

        if (dy < 0) {
            dy = -dy;
            stepy = -1;
        } else {
            stepy = 1;
        }
        int stepx;

        if (dx < 0) {
            dx = -dx;
            stepx = -1;
        } else {
            stepx = 1;
        }

        dy = 2.0 * dy;
        dx = 2.0 * dx;
        Point2D plotPoint = null;
        Point2D prevPlotPoint = new Point2D.Double();
        // The start is marked only if it lies on the map. Segmentation here comes from the
        // application's map view through Rules, not from the mapView parameter.
        if (mapView.isCellOnMap(x0, y0)) {
            plotPoint = new Point2D.Double(x0, y0);
            double segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
            double x = (Math.round(plotPoint.getX() * segments)) / segments;
            double y = (Math.round(plotPoint.getY() * segments)) / segments;
            plotPoint.setLocation(x, y);
            // toggleCell is called only for cells not yet present, so a cell shared with a
            // parallel copy is not toggled twice.
            if (!this._template.accessCells().contains(plotPoint)) {
                this._template.toggleCell(plotPoint);
            }
        }

        // A start off the map leaves nothing marked yet; the start itself stands as the last point.
        if (null != plotPoint)
            prevPlotPoint.setLocation(plotPoint.getX(), plotPoint.getY());
        else
            prevPlotPoint.setLocation(x0, y0);
        // distance counts steps from the base, with the base at 0; the walk continues while it
        // stays within length.
        int length = resolveLength();
        boolean isShortStep = true;
        int distance = 0;
        boolean otherAxisStepped = false;
        // The x-major branch needs dx strictly greater than dy. A pure diagonal takes the y-major
        // branch, where fraction stays at 2dx - dy ≥ 0, so every step is diagonal.
        if (dx > dy) {
            double fraction = 2.0 * dy - dx;
            // The end point need not be a whole cell, so the length also ends the walk, on or off
            // the map.
            while (x0 != x1 && distance <= length) {
                if (fraction >= 0) {
                    y0 += stepy;
                    fraction -= dx;
                    otherAxisStepped = true;
                }
                x0 += stepx;
                if (otherAxisStepped) {
                    // Worked case with length 5 on a pure diagonal: distances run 1, 3, 4, 6.
                    // Cells at 1, 3 and 4 are marked, and the step reaching 6 ends the walk. A
                    // straight line instead marks distances 1 to 5.
                    distance += (isShortStep) ? 1 : 2;
                    isShortStep = !isShortStep;
                    otherAxisStepped = false;
                } else {
                    distance++;
                }
                fraction += dy;
                // Off-map cells still add to distance but are neither marked nor stored, so the
                // point returned is the last on-map marked cell, or the start.
                if (mapView.isCellOnMap(x0, y0)) {
                    plotPoint = new Point2D.Double(x0, y0);
                    double segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
                    double x = (Math.round(plotPoint.getX() * segments)) / segments;
                    double y = (Math.round(plotPoint.getY() * segments)) / segments;
                    plotPoint.setLocation(x, y);
                    if (distance <= length) {
                        if (!this._template.accessCells().contains(plotPoint)) {
                            this._template.toggleCell(plotPoint);
                        }
                        prevPlotPoint.setLocation(plotPoint.getX(), plotPoint.getY());
                    } else {
                        // The first on-map cell past the length ends the walk with the previous
                        // point; the y-major branch does the same through break.
                        return prevPlotPoint;
                    }
                }
            }
        } else {
            double fraction = 2.0 * dx - dy;
            while (y0 != y1 && distance <= length) {
                if (fraction >= 0) {
                    x0 += stepx;
                    fraction -= dy;
                    otherAxisStepped = true;
                }
                y0 += stepy;
                if (otherAxisStepped) {
                    distance += (isShortStep) ? 1 : 2;
                    isShortStep = !isShortStep;
                    otherAxisStepped = false;
                } else {
                    distance++;
                }
                fraction += dx;
                if (mapView.isCellOnMap(x0, y0)) {
                    plotPoint = new Point2D.Double(x0, y0);
                    double segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
                    double x = (Math.round(plotPoint.getX() * segments)) / segments;
                    double y = (Math.round(plotPoint.getY() * segments)) / segments;
                    plotPoint.setLocation(x, y);
                    if (distance <= length) {
                        if (!this._template.accessCells().contains(plotPoint)) {
                            this._template.toggleCell(plotPoint);
                        }
                        prevPlotPoint.setLocation(plotPoint.getX(), plotPoint.getY());
                    } else {
                        break;
                    }
                }
            }
        }
        return prevPlotPoint;
    }
}
