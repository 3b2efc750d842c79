/*
 * Lets the user place a rectangular box template on the map with the mouse. Each move or drag
 * turns the pointer into map coordinates, snaps them to the segment grid and makes them the
 * template origin and map. draw then refills the template's cells around that point and paints
 * them with a target marker. On release, the template goes to the instrument's createTemplate
 * command and the instrument is cancelled. The origin is then set, creatures beneath are targeted
 * and the placement is announced.
 */
package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20ImageEffects;
import com.calsatro.d20.common.map.GenericMapView;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;

public class TemplateMode_Box extends TemplateMode_Abstract {
	/**
	 * Last snapped pointer location. It stays null until the first move, and while it is null both
	 * release and draw do nothing.
	 */
	private Point2D _at;
	
	public TemplateMode_Box(MapInstrument_Template instrument, MapTemplate template) {
		super(instrument);
		_template = template;
	}

	@Override
	public String formatDropBarMessage() {
		return "Place Box base";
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
			
			// The location is rounded to the grid again before being stored as the origin that
			// targeting and notification then use.
			_at = new Point2D.Double(Math.round(_at.getX() * _segments) / _segments, Math.round( _at.getY() * _segments) / _segments);
			_template.setOrigin(_at);
			
			targetCreaturesBeneath( _template);
			notifyTemplateOnMap( _template);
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
			floodArea(accessMapView(), _template, _at);
			
			_template.paintImmediate(g2,mapView);
			
			int length = resolveWidth();
			// The last argument tells drawTarget whether the box width is even: true for a width
			// of 4, false for 3.
			D20ImageEffects.drawTarget(g2, mapView, _at, length%2==0);
		}
	}
	
	private int resolveWidth(){
		return _template.getVector().x;
	}
	
	private int resolveHeight(){
		return _template.getVector().y;
	}
	
	/**
	 * Rebuilds the template's cells as a box of vector.x by vector.y cells around centerVertex,
	 * skipping cells off the map. Halves are truncated, so a width of 3 gives shift 1 and x runs
	 * from cx-1 to cx+1, while a width of 4 gives shift 2 and x runs from cx-2 to cx+1.
	 */
	public static void floodArea(GenericMapView mapView,MapTemplate template, Point2D centerVertex) {
		template.clear();

		int lengthW = template.getVector().x;
		int lengthH = template.getVector().y;
		
		int shiftW = (int) (lengthW/2F);
		int shiftH = (int) (lengthH/2F);
		
		double x1,x2;
		double y1,y2;
		x1 = centerVertex.getX()-shiftW;
		y1 = centerVertex.getY()-shiftH;
		x2 = centerVertex.getX()+lengthW-shiftW;
		y2 = centerVertex.getY()+lengthH-shiftH;
		
		for(double y=y1;y<y2;y+=1){
			for(double x=x1;x<x2;x+=1){
				Point2D at = new Point2D.Double(x,y);
				
				//Adjust to proper snap point
				double segments = Rules.getInstance().getAbstractApp().accessMapView().getSegmentation();
				double xs = Math.round(at.getX() * segments) / segments;
				double ys = Math.round( at.getY() * segments) / segments;
				at.setLocation(xs, ys);

				if(mapView.isCellOnMap(x,y))
					template.toggleCell(at);
			}
		}
	}

}
