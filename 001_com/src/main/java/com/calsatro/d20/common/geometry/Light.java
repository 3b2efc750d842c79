/*
 * Models a light source on a map with a world position, radius, optional arc and rotation, and
 * colours. Drawing fills the shadow-clipped visible area with a cached image of the light.
 * DefineLight parses a "|"-delimited string into a name and radius. setRadius keeps the diameter
 * and the cached unscaled bounds in step. draw asks a ShadowCaster for the visible area, renders
 * the image once through drawLight when the cache is empty, and then stretches it over the view
 * bounds from getBounds. refreshLight drops the cache so the next draw rebuilds it. As a Tethered
 * object, the light follows a moving map object's footprint centre and facing, and adds or removes
 * itself from a map model's light list.
 */
package com.calsatro.d20.common.geometry;

import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.map.SpaceMap;
import com.calsatro.d20.common.map.Tethered;
import com.calsatro.lf.image.BufferedImageWrapper;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RadialGradientPaint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public final class Light implements Tethered, Serializable {
	
	private static final long serialVersionUID = 2855470071237107457L;
	
	private static final Logger lg = Logger.getLogger(Light.class);

	private String _name;
	private double _diameter = 5d;
	/**
	 * Starts at 2.5, half the default diameter of 5.
	 */
	private double _radius = _diameter / 2;
	private final Point2D.Double _position = new Point2D.Double();
	/**
	 * Transient, so it is null after deserialization; peekShadow then replaces it with an empty
	 * Area.
	 */
	private transient Area _shadow;
	private boolean _enabled;
	private boolean _visible;

	/**
	 * Transient as well; bounds() recreates it when deserialization leaves it null.
	 */
	private transient Rectangle2D.Double _bounds = new Rectangle2D.Double();
	/**
	 * These two flags hold the endpoint results of the most recent isSegmentInLightsReach call.
	 */
	private boolean _point1InRange = false;
	private boolean _point2InRange = false;

	private Color _fill;
	private Color _ring;
	private Color _innerRing;
	private boolean _useGradient;
	private boolean customInamge=false;
	private short customImageId=0;

	/**
	 * Gradient stops are stored as fractions of this scale: with 100, setGP1(50) stores 0.5 and
	 * getGP1 returns 50 again.
	 */
	private float _slider = 100F;
    private int _arc = 360;
    private int _rotation = 0;
    private int _facing = 0;


	private float _gp1, _gp2;
	private Color[] _gColors = null;
	/**
	 * Holds the cached rendered light; a null wrapper or an empty one makes draw render again.
	 */
	private BufferedImageWrapper lightImg;
	private TexturePaint lightTex;
	
	@Deprecated
	public Light() {
		_name = "Light";
		_fill = null;
		_ring = null;
		_innerRing = null;
		_useGradient = true;
		_enabled = true;
		_visible = true;
        _gp1 = 0.1F;
        _gp2 = 0.9F;
        _arc=360;
        _rotation=0;
        lightImg = new BufferedImageWrapper();
	}
	
	/**
	 * Returns a fresh default light and ignores this instance's state.
	 */
	public Light createLight(){
		return new Light();
	}
	
	/**
	 * For "Torch|3" the name becomes Torch and the radius 3, giving diameter 6. Tokens after the
	 * second are ignored. A bad number makes parseFloat throw NumberFormatException rather than
	 * MalformedLightException. StringTokenizer skips empty tokens, so "|3" makes the name "3".
	 */
	public void DefineLight(String encoded) throws MalformedLightException{
		
		StringTokenizer sToke = new StringTokenizer(encoded,DELIMITER);
		
		try{
			_name = sToke.nextToken();
		}catch(final Exception e){
			throw new MalformedLightException("Aborted because encoded missing first token (name)");
		}
		
		if(sToke.hasMoreTokens()){
			float r = Float.parseFloat(sToke.nextToken());
			setRadius(r);
		}
		
		// A name of one space, as in " |3", is replaced by the diameter text "6.0".
		if("".equals(this._name) || " ".equals(this._name)){
			this._name = String.valueOf(this._diameter);
		}		
		_visible = true;
		_enabled = true;
		
	}

	
	
	private Rectangle2D.Double bounds() {
		if (null == _bounds) {
			_bounds = new Rectangle2D.Double();
			updateBounds();
		}
		return _bounds;
	}
	
	/**
	 * The diameter must change before pokeBounds so that getBounds and drawLight see the new size;
	 * the cached frame becomes (0, 0, 2r, 2r).
	 */
	public void setRadius(double radius){ 
		_radius = radius;
		_diameter = (_radius * 2);
		pokeBounds(radius);
	}
	
	public void setArc(int arc){
		_arc = arc;
	}
	
	/**
	 * Wraps into 0 to 359 for common inputs: 725 becomes 5 and -90 becomes 270. A negative value
	 * is lifted by 360 only once, so -400 becomes -40.
	 */
	public void setRotation(int rotation){
		if (rotation > 359){
			rotation = rotation % 360;
		}else if (rotation < 0){
			rotation = 360 + rotation;
		}

		_rotation = rotation;
	}
	
	
	public boolean isCustomInamge() {
		return customInamge;
	}

	public void setCustomInamge(boolean customInamge) {
		this.customInamge = customInamge;
	}

	/**
	 * The sum can pass 359, for example 300 + 90 = 390; fillArc accepts any degree value.
	 */
	public int getFacing(){
		return _facing + _rotation;
	}
	
	/**
	 * A non-positive arc is reported as a full circle, but the stored _arc is left unchanged.
	 */
	public int getArc(){
	    int arc = _arc;
	    if (arc <= 0){
	        return 360;
	    } else {
		return this._arc;
	    }
	}

	public int getRotation(){
		return this._rotation;
	}
	
	public double getRadius(){
		return _radius;
	}
	
	public void pokeShadow(Area shape){
		_shadow = shape;
	}
	
	public Area peekShadow(){
		if (null == _shadow)
			_shadow = new Area();
		return _shadow;
	}
	
	public Point2D.Double getPosition(){
		return _position;
	}
	
	/**
	 * Copies the coordinates; the caller's point is not kept.
	 */
	public void setPosition(Point position){
		_position.setLocation(new Point2D.Double(position.x, position.y));
	}
	
	public void setPosition(Point2D.Double position){
		_position.setLocation(position);
	}
	
	public void translateBy(double dx, double dy){
		_position.setLocation(_position.x + dx, _position.y + dy);
	}
	
	public void translateBy(Point2D.Double delta){
		_position.setLocation(_position.x + delta.x, _position.y + delta.y);
	}

	public void setEnabled(boolean enabled){
		_enabled = enabled;
	}
	
	public void setUseGradient(boolean useGradient){
		_useGradient = useGradient;
	}
	
	public float getGP1() {
		return _gp1 * _slider;
	}

	/**
	 * The value is divided by the current slider scale, so changing the scale later changes what
	 * getGP1 returns.
	 */
	public void setGP1(float p) {
		this._gp1 = p/_slider;
	}

	public float getGP2() {
		return _gp2 *_slider;
	}

	public void setGP2(float p) {
		this._gp2 = p/_slider;
	}

	public Color[] getGradientColors() {
		return _gColors;
	}

	/**
	 * A null argument keeps the existing colours.
	 */
	public void setGradientColors(Color[] colors) {
		if (null != colors){ 
			_gColors = colors;
		};
	}


	public void setSliderSize(float s){
		_slider = s;
	}
	
	public void setGradient(float p1, float p2, Color[] cs){
		setGP1(p1);
		setGP2(p2);
		if (null != cs)
			setGradientColors(cs);
	}
	

	
	public boolean isUseGradient(){
		return _useGradient;
	}
	
	public boolean isEnabled(){
		return _enabled;
	}
	
	public boolean isVisible(){
		return _visible;
	}
	
	/**
	 * Only values strictly between 0 and 360 count as a partial arc.
	 */
	public boolean isArc(){
		return this._arc > 0 && this._arc < 360;
	}
	
	public void setVisible(boolean visible){
		_visible = visible;
	}

	public void refreshLight(){
		// The next draw creates a new wrapper and renders the image again.
		lightImg = null;
	}
	

	/**
	 * Updates the radius and the cached frame but not _diameter; setRadius sets the diameter
	 * before calling this.
	 */
	public void pokeBounds(double radius) {
		_radius = radius;
		updateBounds();
	}
	
	private void updateBounds() {
		bounds().setFrame(0, 0, _radius * 2, _radius * 2);
	}

	public Rectangle2D.Double peekBounds() {
		// Returns a copy so callers cannot change the cached frame.
		return (Rectangle2D.Double) bounds().clone();
	}

	public void centerBounds(Rectangle2D.Double bounds) {
		// Moves the origin so that the stored x and y become the centre: (10, 10, 4, 4) becomes
		// (8, 8, 4, 4).
		bounds.setFrame(bounds.x - bounds.width / 2.0, bounds.y - bounds.height / 2.0, bounds.width, bounds.height);
	}

	/*
	 * This method ignores cached bounds.
	 */
	public Rectangle2D.Double getBounds(SpaceMap map) {
		// Computes a square in view pixels centred on the light: at 50 pixels per cell, diameter 5
		// gives 250 x 250.
		Point2D.Double rwt = map.mapFromWorldToView(_position);
		int pixelsPerCell = Rules.getInstance().getAbstractApp().accessMapView().accessState().getPixelsPerCell();
		double w = pixelsPerCell * _diameter;
		double h = w; // square circle

		double cx = rwt.getX();
		double cy = rwt.getY();
		double x = cx - (w / 2);
		double y = cy - (w / 2);

		return new Rectangle2D.Double(x, y, w, h);
	}
	
	/**
	 * Returns the live cached frame, so changes made by the caller alter this light's bounds.
	 */
	Rectangle2D.Double peekBoundsReference(){
		 return bounds();
	}
	
	/**
	 * Gives world-unit bounds centred on the position: radius 2.5 at (10, 10) yields (7.5, 7.5, 5,
	 * 5).
	 */
	public Rectangle2D.Double peekBoundsTransformed() {
		Rectangle2D.Double tBounds = new Rectangle2D.Double();

		Rectangle2D.Double bounds = bounds();
		tBounds.setFrame(bounds.getMinX() + _position.x, bounds.getMinY() + _position.y, bounds.getWidth(),
				bounds.getHeight());
		centerBounds(tBounds);
		return tBounds;
	}
	
	
	public boolean isPointInLightsReach(Point2D.Double point){
		
		double distance = MathUtilities.distanceBetweenTwoPoints(point, this._position);
		
		// Inclusive test in world units; a point exactly on the rim counts.
		if (distance <= _radius)
			return true;
		
		return false;
		
	}
	
	public double distanceFromPoint(Point2D.Double point){
		
		return MathUtilities.distanceBetweenTwoPoints(point, this._position);
		
	}
	
	public boolean isPoint1InRange(){
		return _point1InRange;
	}
	
	public boolean isPoint2InRange(){
		return _point2InRange;
	}


	
	public boolean isSegmentInLightsReach(Point2D.Double start, Point2D.Double end){
		
		// Both endpoint flags are stored before the circle test so that isPoint1InRange and
		// isPoint2InRange reflect this call.
		_point1InRange = isPointInLightsReach(start);
		_point2InRange = isPointInLightsReach(end);
		
		boolean inReach = _point1InRange || _point2InRange;
		
		if (!inReach)
			inReach = MathUtilities.segmentIntersectsCircle(start,end, _position, _radius);;
			
		return inReach;
	}
	

	
	
	public boolean isPointInLightsControlZone(Point2D.Double point, GenericMapView<?> map){
		
		
		double distance = MathUtilities.distanceBetweenTwoPoints(point, this._position);
		
		// The fixed pixel size is converted to world units through the map, and only its x
		// component is used as the reach.
		Point2D.Double sp = map.mapFromPixelToWorld(Light.CONTROL_DIAMETER , Light.CONTROL_DIAMETER );
		
		if (distance <= sp.x)
			return true;
		
		return false;
		
	}
	
    private static final Color COLOR_1 = Color.BLACK;
    private static final Color COLOR_2 = Color.WHITE;
	
   	/**
   	 * The shape is drawn in view pixels relative to the light's projected position. A visible
   	 * light gets a white fill with a black outline; a hidden one gets the reverse. The transform,
   	 * stroke and colour are then put back.
   	 */
   	public static void drawControl(final Graphics2D gPaint, final SpaceMap map, final Light light, final Shape shape){
		final AffineTransform at = gPaint.getTransform();
		final Stroke s = gPaint.getStroke();
		final Color c = gPaint.getColor();

		final Point2D.Double wt = map.mapFromWorldToView(light.getPosition());
		
		gPaint.translate(wt.getX(), wt.getY());
		
		final Color fill;
		final Color draw;
		if (light.isVisible()){
		    fill = COLOR_2;
		    draw = COLOR_1;
		} else {
		    fill = COLOR_1;
		    draw = COLOR_2;
		}
		
        gPaint.setPaint(fill);
        gPaint.fill(shape);
        gPaint.setColor(draw);
        gPaint.draw(shape);
		
		gPaint.setTransform(at);
		gPaint.setStroke(s);
		gPaint.setColor(c);
	}
   	
   	

	public void draw(final Graphics2D g2, final SpaceMap map, final ShadowCaster shadows) {
		final AffineTransform at = g2.getTransform();
		final Stroke s = g2.getStroke();
		final Color c = g2.getColor();
		final Paint op = g2.getPaint();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		Area sa = shadows.peekVisibleArea(this);

		// Skips all painting when the visible area lies wholly outside the current clip.
		if(sa!=null && g2.getClipBounds()!=null && !sa.intersects(g2.getClipBounds())) {
			return;
		}

		if(lightImg==null)
		{
			lightImg = new BufferedImageWrapper();
		}
		
		// The image is rendered once at a fixed resolution; the TexturePaint stretches it to the
		// current view bounds, so zooming needs no rebuild.
		if(lightImg.peek()==null){
			this.drawLight(sa,map);
		}
		
		
        Rectangle2D.Double bounds = getBounds(map);
		
        g2.setPaint(new TexturePaint(lightImg.peek(), bounds));
        g2.fill(sa);
        
        
        g2.setTransform(at);
        g2.setStroke(s);
        g2.setColor(c);
		g2.setPaint(op);

	}
	
	
	/**
	 * Needs lightImg to already hold an image. It replaces the cache with a view-resolution copy
	 * of ceil(diameter) × pixelsPerCell per side, keeping only the pie wedge. The wedge starts at
	 * getFacing and spans _arc degrees counterclockwise from three o'clock.
	 */
	public void drawArc(Area sa, SpaceMap map){
		int pixelsPerCell = Rules.getInstance().getAbstractApp().accessMapView().accessState().getPixelsPerCell();
		int width = (int) Math.ceil(_diameter) * pixelsPerCell;
		int height = width;
		
        Rectangle2D.Double bounds = getBounds(map);
        bounds.setFrame(0, 0, bounds.getWidth(), bounds.getHeight());
		BufferedImage buf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
		
		Graphics2D g = buf.createGraphics();
		
		g.setPaint(new TexturePaint(lightImg.peek(), bounds));
		g.fillArc((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth(), (int)bounds.getHeight(), getFacing(), _arc);
		g.dispose();
		
		lightImg.poke(buf, width, height,0);

		
	}
	
	public void drawLight(Area sa, SpaceMap map){
		int quality = 100;
		// Diameter 5 gives a 500 × 500 image whose gradient is centred at (250, 250) with radius
		// 250.
		int width = (int) Math.ceil(_diameter) * quality;
		int height = width;
		
		BufferedImage buf = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB );
		
		Graphics2D g = buf.createGraphics();
		
		Point2D.Double v = new Point2D.Double(width, height);
		float r = (float)v.getX()/2;
		Point2D.Double wt = new Point2D.Double(r,r);
		
		
		if (null != this._fill){
	        g.setColor(this._fill);
	        g.fillRect(0, 0, width, height);

		}
		
		if (this._useGradient){
			// The default stops are fully transparent to the midpoint and then black at alpha 80,
			// which darkens the outer part. Colours set by a caller must have four entries to
			// match the four stops.
			if (null == this._gColors){
			Color c1 = new Color(0,0,0,0);
			Color c2 = new Color(0,0,0,0);
			Color c3 = new Color(0,0,0,80);
			Color c4 = new Color(0,0,0,80);
			
			this._gColors = new Color[] {c1, c2, c3, c4};
			}
			
			
			
			// RadialGradientPaint needs strictly increasing fractions, hence these corrections.
			// Equal stops of 0.9 become 0.9 and 0.95. Out-of-range or reversed stops, such as 0.7
			// and 0.6, fall back to 0.5 and 0.65.
			if (_gp1 == _gp2)
				_gp2 = _gp2 + 0.05F;
			if (_gp1 >= 1 || _gp1 <= 0)
				_gp1 = 0.5F;
			
			if (_gp2 >= 1 || _gp2 <= 0)
				_gp2 = 0.65F;
			if(_gp2 <= _gp1){
				_gp1 = 0.5F;
				_gp2 = 0.65F;
			}
			
			
			
			Paint p = new RadialGradientPaint(
		            wt ,
		            r,
		            new float[] { 0f, _gp1, _gp2, 1f },
		            this._gColors);
			
			g.setPaint(p);
	        g.fillRect(0, 0, width, height);
		}
		
		if(null!=this._innerRing){
			// Draws a thin band whose colour peaks at 51.5 percent of the radius and fades to
			// clear by 51 and 52 percent.
			Color[] irc = { new Color(0,0,0,0), new Color(0,0,0,0), this._innerRing, new Color(0,0,0,0), new Color(0,0,0,0)};
			float irp1 = 0f;
			float irp2 = 0.51f;
			float irp3 = irp2+0.005f;
			float irp4 = irp3+0.005f;
			float irp5 = 1f;
			
			Paint irp = new RadialGradientPaint(wt, r, new float[] {irp1,irp2,irp3,irp4,irp5}, irc);
						
			g.setPaint(irp);
	        g.fillRect(0, 0, width, height);
			
		}
		
		
		// Covers the case where refreshLight cleared the wrapper before this method was called
		// directly.
		if(lightImg==null)
		{
			lightImg = new BufferedImageWrapper();
		}
		g.dispose();
		lightImg.poke(buf, width, height,0);
	}

	
	public BufferedImageWrapper getLightImage(){
	    return lightImg;
	}
	

    public void setLightImage( BufferedImageWrapper bimg ){
	lightImg = bimg;
    }


	public String getName(){
		return _name;
	}

	public void setName(String name){
		_name = name;
	}

	public Color getFill() {
		return _fill;
	}

	public void setFill(Color fill) {
		this._fill = fill;
	}

	public Color getRing() {
		return _ring;
	}

	public void setRing(Color ring) {
		this._ring = ring;
	}

	public Color getInnerRing() {
		return _innerRing;
	}

	public void setInnerRing(Color innerRing) {
		this._innerRing = innerRing;
	}


	/**
	 * The copy sits half a unit away, starts hidden and shares this light's image wrapper. Stops
	 * pass through the slider scale: a source scale of 50 with a stop of 0.5 gives the copy 0.25.
	 * Inner ring, gradient flag and custom image settings keep a new light's defaults.
	 */
	public Light getCopy(){
		
		final Point2D.Double offset = new Point2D.Double(0.5, 0.5);
		final boolean viz = false;
		
		Light l2 = new Light();

		l2.setName(this._name);
		l2.setRadius(this._radius);
		l2.setArc(this._arc);
		l2.setRotation(this._rotation);
		l2.setPosition(new Point2D.Double(_position.x + offset.x, _position.y + offset.y));
		l2.setFill(this._fill);
		l2.setRing(this._ring);
		l2.setEnabled(this._enabled);
		l2.setVisible(viz);
		l2.setLightImage(this.getLightImage());
		l2.setGradient(this.getGP1(), this.getGP2(), this.getGradientColors());
		
		return l2;
	}

	
	public short getCustomImageId() {
		return customImageId;
	}

	public void setCustomImageId(short customImageId) {
		this.customImageId = customImageId;
	}

	

	/**
	 * Centres the light on the object's footprint. Any exception while looking up the creature's
	 * facing resets the facing to 0.
	 */
	@Override
	public void recognizeMobMoved(GenericMapObject mob) {
		
		Rectangle footprint = mob.getFootprint();
		_position.setLocation( footprint.getCenterX(), footprint.getCenterY() );
		
		try{
			this._facing = Rules.getInstance().getAbstractApp().accessCreature(mob.getUIN()).getTemplate().getFacing();
		}catch(Exception e){
			this._facing = 0;
		}
	}
	


	/**
	 * contains relies on equals, which Light does not override, so only this same instance counts
	 * as already attached.
	 */
	@Override
	public void attach(GenericMapModel map) {
		LinkedList<Light> lightsOnMap = map.getLights();
		if (lightsOnMap.contains(this)){
			lg.warn("Preventing attempt to attach: "+this+" to Map: "+map+" because it already exists there");
			return;
		}

		lg.debug("Attaching "+this+" to Map: "+map);
		lightsOnMap.add(this);
	}
	
	@Override
	public void detach(GenericMapModel map) {
		// remove returns false when the light was not in the list, which is logged as an error.
		if(map.getLights().remove(this)){
			lg.debug("Removed "+this+" from Map: "+map);
		} else
			lg.error("Failed to remove "+this+" from Map: "+map);
	}
	
	public static final String DELIMITER = "|";
	public static final double NUM_SEGMENTS = 12d;
	public static final double CONTROL_DIAMETER = 12.5;
	
	
	/**
	 * Used as this light's text in the attach and detach log messages.
	 */
	public String toString(){
		return this._name;
	}

}
