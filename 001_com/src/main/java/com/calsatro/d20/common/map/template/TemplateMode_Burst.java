/*
 * Lets the user place a burst template, an area of cells within a radius of a grid vertex. Moves
 * and drags snap the pointer to the view's segmentation and set it as the template origin and map.
 * draw refills the cells through floodArea, using the app's diagonal-counting setting, and paints
 * them with a target marker. Release sends the template to the instrument's createTemplate command
 * and cancels the instrument. It then targets creatures beneath, announces the placement and
 * finally sets the origin.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.movement.MapObjectMovementModel;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class TemplateMode_Burst extends TemplateMode_Abstract {
	private Point2D _at;
	/**
	 * The 2.0 default is replaced in the constructor by the map view's segmentation.
	 */
	private double _segments = 2.0D;
	
	public TemplateMode_Burst(MapInstrument_Template instrument, MapTemplate template) {
		super(instrument);
		_template = template;
		_segments = accessMapView().getSegmentation();
	}

	@Override
	public String formatDropBarMessage() {
		return "Place burst";
	}

	@Override
	public void pressed(MouseEvent me) {
	}

	@Override
	public void released(MouseEvent me) {
		if(_at!=null){
			MapInstrument_Template instrument = accessInstrument();
			
			instrument.accessCommands().createTemplate(_template, instrument.isSilentPlacing());
			
			instrument.cancel();
			
			targetCreaturesBeneath( _template);
			notifyTemplateOnMap( _template);
			
			_template.setOrigin(_at);
		}
	}

	@Override
	public void moved(MouseEvent me) {
		_at = accessMapView().resolveMapLocationFromPixelLocation(me.getPoint());
		
		// Snaps to the segment grid, e.g. with 2 segments an x of 3.3 gives round(6.6)/2 = 3.5.
		_at = new Point2D.Double(Math.round(_at.getX() * _segments) / _segments, Math.round( _at.getY() * _segments) / _segments);
		
		_template.setOrigin(_at);
		_template.setMapUIN(accessMapView().accessMap().getUIN());
		
		accessMapView().repaint_Instrument();
	}
	
	@Override
	public void dragged(MouseEvent me) {
		moved(me);
	}

	@Override
	public void draw(Graphics2D g2, GenericMapView mapView) {
		if(_at!=null){
			floodArea(accessMapView(), _template, _at, mapView.accessApp().accessCountDiagonalAsExtra());
			
			_template.paintImmediate(g2,mapView);
			
			D20ImageEffects.drawTarget(g2, mapView, _at, true);
		}
	}
	
	private int resolveRadius(){
		return  _template.getVector().x;
	}
	
	/**
	 * Clears the template, then scans a square 2r cells wide around centerVertex, r being
	 * vector.x. Only cells within r by resolveDistance are kept. For r = 2 and a center x of 5, x
	 * runs from 3 to 6 inclusive and midX is 5, so columns 3 and 4 lie left of the midline and 5
	 * and 6 right of it.
	 */
	public static void floodArea(GenericMapView mapView,MapTemplate template, Point2D centerVertex, boolean countDiagonalAsExtra) {
		template.clear();

		int radiusInUnits = template.getVector().x;
		
		double x1,x2;
		double y1,y2;
		x1 = centerVertex.getX()-radiusInUnits;
		y1 = centerVertex.getY()-radiusInUnits;
		int diameter = radiusInUnits*2;
		x2 = x1+diameter-1;
		y2 = y1+diameter-1;
		
		//Split the area into quadrants, each measured from one of the four cells around the center vertex
		double midX = x1+radiusInUnits;
		double midY = y1+radiusInUnits;

		// Each quadrant measures from the center cell diagonally across the vertex from it. Cells
		// with x >= midX and y >= midY use D at (cx-1, cy-1), and cells below both midlines use B
		// at (cx, cy).
		Point2D A = new Point2D.Double(centerVertex.getX(), centerVertex.getY()-1);
		Point2D B = new Point2D.Double(centerVertex.getX(), centerVertex.getY());
		Point2D C = new Point2D.Double(centerVertex.getX()-1, centerVertex.getY());
		Point2D D = new Point2D.Double(centerVertex.getX()-1, centerVertex.getY()-1);
				
		for(double y=y1;y<=y2;y+=1){
			for(double x=x1;x<=x2;x+=1){
				
				Point2D from;
				if(x>=midX && y<midY)
					from = C;
				else if(x>=midX && y>=midY)
					from = D;
				else if(x<midX && y>=midY)
					from = A;
				else
					from = B;
						
				Point2D at = new Point2D.Double(x,y);
				
				// countDiagonalAsExtra goes straight to resolveDistance. Off-map cells are never
				// toggled.
				if(mapView.isCellOnMap(x,y) && (MapObjectMovementModel.resolveDistance(from, at, countDiagonalAsExtra) <= radiusInUnits))
					template.toggleCell(at);
			}
		}
	}
}
