/*
 * Holds one map marker: its center in map coordinates, name and type, description, color, style,
 * size, rotation, icon, layer, labels, links and an optional tether. Painting turns the center
 * into pixels through the view state's pixels per cell and draws either a scaled icon or a filled
 * circle, triangle or square, then the top and bottom labels once cells are wider than 14 pixels.
 * A type made of the "Player:" prefix and a player name marks ownership, and ownership lets that
 * player see a hidden marker. The description may be plain text or HTML. Only headings and
 * paragraphs are pulled from HTML, and building a tooltip rewrites a plain description into HTML
 * in place.
 */
package com.calsatro.d20.common.map;

import com.ralvavia.common.hyperlink.D20Hyperlink;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.creature.CreatureLabel;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.lf.HTMLTooltip;
import com.calsatro.res.UnknownEntityException;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Entities;
import org.jsoup.safety.Whitelist;

/**
 * Ordering looks only at the name, so the name must be set before markers are sorted.
 */
public final class MapMarker implements Comparable<MapMarker>, Serializable, Tethered {
	private static final long serialVersionUID = -2149673763239279613L;

	/**
	 * A type of "Player:rogue" means the marker is owned by the player named "rogue".
	 */
	public static final String PLAYER_TYPE_PREFIX = "Player:";

	public enum Layer {
		Above,
		Below,
		Mask
	}

	/**
	 * Copies the name and type at construction, so a marker renamed later no longer matches its
	 * old key. The stored name must be non-null for matches to work.
	 */
	public static class MarkerKey implements Serializable {
		private static final long serialVersionUID = -811167962354355400L;
		private final String _name, _type;

		public MarkerKey(MapMarker marker) {
			_name = marker._name;
			_type = marker._type;
		}

		public boolean matches(MapMarker marker) {
			return _name.equals(marker._name) && _type.equals(marker._type);
		}

		public boolean ownedBy(String playerName) {
			return _type != null && _type.startsWith(MapMarker.PLAYER_TYPE_PREFIX)
					&& playerName.equals(MapMarker.extractPlayerNameFromType(_type));
		}

		@Override
		public String toString() {
			StringBuffer buf = new StringBuffer(_name);
			buf.append(" | ").append(_type);

			return buf.toString();
		}
	}

	// for binder reloading
	private boolean _reloadBinder = false;
	/**
	 * Map coordinates of the marker's center; footprint and paintImmediate both treat them as the
	 * center.
	 */
	private float _x, _y;
	private String _name;
	private String _type;
	private String _description;

	private Color _color;
	private boolean _visible;
	@Deprecated
	private boolean _descVisible;

	/**
	 * Radius in map cells; the default medium size gives 0.5, a one-cell diameter.
	 */
	private float _radius;
	private boolean _customSize = false;
	private float _height;
	private float _width;

	private AffineTransform _previousRot;

	private float _rotation;
	private int _rotateBy = 5;
	/**
	 * Holds a Style id, not the enum. The ids follow declaration order: CIRCLE 0, TRIANGLE 1,
	 * SQUARE 2, ICON 3.
	 */
	private int _style;
	/**
	 * The requested icon. currentIconId records which id the cached icon was loaded for, so
	 * changing iconId forces a reload on the next paint.
	 */
	private short iconId;
	private short currentIconId;
	private ImageIcon icon;

	private boolean _locked;

	private Layer _layer;

	private CreatureLabel _topLabel;
	private CreatureLabel _bottomLabel;

	private ItemInPlay _item;

	private Tethered _tether;

	private final List<D20Hyperlink> _links;

	/**
	 * Each constant is given a diameter in cells; width and height equal it and radius is half of
	 * it. For example, LARGE has diameter 2 and radius 1.
	 */
	public enum Size {
		FINE("Fine", 1f / 16f),
		DIM("Diminutive", 1f / 8f),
		TINY("Tiny", 1f / 4f),
		SMALL("Small", 0.5f),
		MEDIUM("Medium", 1f),
		LARGE("Large", 2f),
		HUGE("Huge", 3f),
		GARG("Gargantuan", 4f),
		COL("Colossal", 5f);

		public final String name;
		public final float radius;
		public final float width;
		public final float height;

		Size(String name, float diameter) {
			this.name = name;
			this.radius = diameter / 2f;
			this.width = diameter;
			this.height = diameter;

		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Style constructors increment this counter, so the ids come out 0 to 3 in declaration order.
	 */
	private static int shapeSequence = 0;

	public enum Style {
		CIRCLE("Circle"),
		TRIANGLE("Triangle"),
		SQUARE("Square"),
		ICON("Icon");

		public final String name;
		public final int id;

		Style(String name) {
			this.name = name;
			this.id = shapeSequence++;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * A new marker is red, visible, medium sized, drawn as icon 0, unlocked and on the Mask layer.
	 */
	public MapMarker() {
		_color = Color.RED;
		_visible = true;
		_radius = Size.MEDIUM.radius;
		_width = Size.MEDIUM.width;
		_height = Size.MEDIUM.height;
		_rotation = 0;
		_style = Style.ICON.id;
		_locked = false;

		_layer = Layer.Mask;

		_topLabel = new CreatureLabel();
		_bottomLabel = new CreatureLabel();

		iconId = 0;

		_links = new ArrayList<D20Hyperlink>();
	}

	public short getIconId() {
		return iconId;
	}

	public void setIconId(short iconId) {
		this.iconId = iconId;
	}

	public MarkerKey buildKey() {
		return new MarkerKey(this);
	}

	/**
	 * The caller must already have checked the prefix; the player name is whatever follows it.
	 */
	private static String extractPlayerNameFromType(String type) {
		return type.substring(MapMarker.PLAYER_TYPE_PREFIX.length());
	}

	public boolean ownedBy(String playerName) {
		return _type != null && _type.startsWith(PLAYER_TYPE_PREFIX)
				&& playerName.equals(extractPlayerNameFromType(_type));
	}

	/**
	 * A null player name sees every marker. Otherwise a hidden marker is shown only to the player
	 * named in its type.
	 */
	public boolean isVisibleTo(String playerName) {
		if (_visible)
			return true;

		if (null == playerName)
			return true;

		if (ownedBy(playerName))
			return true;

		return false;
	}
	
	/**
	 * A null or non-HTML description is returned unchanged. Otherwise the tags are stripped from
	 * each h0–h6 and p element in document order, and each result is followed by a newline. For
	 * example, "<html><h1>Cave</h1><p>Dark</p></html>" gives "Cave\nDark\n".
	 */
	public String getTextDescription() {
		if(_description == null) {
			return _description;
		}
		if(!_description.contains("<html")) {
			return _description;
		}
		Document doc = Jsoup.parse(_description);
		if(doc == null) {
			return _description;
		}
		doc.outputSettings(new Document.OutputSettings().prettyPrint(false));
		List<String> lines = new ArrayList<>();
		doc.select("*").forEach(e -> {
			for(int i = 0; i <=6; i++) {
				if(e.tagName().equalsIgnoreCase("h"+i)) {
					lines.add(Jsoup.clean(e.toString(), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(true)));
					lines.add("\n");
				}
			}
			if(e.tagName().equalsIgnoreCase("p")) {
				lines.add(Jsoup.clean(e.toString(), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(true)));
				lines.add("\n");
			}
		});
		String retv = "";
		for(String line : lines) {
			retv += line;
		}
		return retv;
	}

	public String getDescription() {
		return _description;
	}

	@Deprecated
	public boolean isDescVisible() {
		return _descVisible;
	}

	public String getName() {
		return _name;
	}

	public String getType() {
		return _type;
	}

	public boolean isVisible() {
		return _visible;
	}

	public float getRadius() {
		return _radius;
	}

	public float getWidth() {
		return _width;
	}

	public float getHeight() {
		return _height;
	}

	public float getRotation() {
		return _rotation;
	}

	public int getRotateBy() {
		return _rotateBy;
	}

	public boolean getCustomSize() {
		return _customSize;
	}

	public void setCustomSize(boolean v) {
		_customSize = v;
	}

	public void setRotateBy(int r) {
		_rotateBy = r;
	}

	public void setRotation(float r) {
		_rotation = r;
	}

	public void setWidth(float width) {
		_width = width;
	}

	public void setHeight(float height) {
		_height = height;
	}

	public void setRadius(float radius) {
		_radius = radius;
	}

	public float getX() {
		return _x;
	}

	public float getY() {
		return _y;
	}

	/**
	 * An empty string is stored as null, so an empty description and no description look the same
	 * to getDescription.
	 */
	public void assignDescription(String description) {
		if (description != null && description.length() > 0)
			_description = description;
		else
			_description = null;
	}

	@Deprecated
	public void setDescription(String description) {
		_description = description;
	}

	@Deprecated
	public void setDescVisible(boolean descVisible) {
		_descVisible = descVisible;
	}

	public void setName(String name) {
		_name = name;
	}

	public void setType(String type) {
		_type = type;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	public void toggleVisibility() {
		_visible = !_visible;
	}

	public void setX(float x) {
		_x = x;
	}

	public void setY(float y) {
		_y = y;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer(_name);
		buf.append(" | ").append(_type);

		return buf.toString();
	}

	/**
	 * Reads pixels per cell and the pixel position of the center from the view, then draws with
	 * the marker's own radius and visibility.
	 */
	public void paintImmediate(Graphics2D g2, GenericMapView mapView) {
		int pixelsPerCell = mapView.accessState().getPixelsPerCell();

		Point at = mapView.resolvePixelLocationFromMapLocation(new Point2D.Float(_x, _y));

		if (_reloadBinder)
			_reloadBinder = false;

		paintImmediate(g2, at, pixelsPerCell, _radius, isVisible(), mapView.accessApp().accessImageProvider(), mapView);
	}

	/**
	 * Draws on a copy of the graphics so that antialiasing, translucency and rotation don't leak
	 * to the caller; the copy is disposed on every exit path. A hidden marker is drawn at 0.55
	 * alpha.
	 */
	public void paintImmediate(Graphics2D g2, Point at, int pixelsPerCell, float markerRadius, boolean isVisible, ImageProvider provider, ImageObserver observer) {
		g2 = (Graphics2D) g2.create();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (!isVisible)
			GenericMapView.goTranslucent(g2, 0.55f);


		Rectangle bounds;
		if (_style == Style.ICON.id) {
			// Side of the icon square in pixels. The product is truncated before it is doubled: at
			// 32 pixels per cell and radius 0.5 it is 16 * 2 = 32, at 40 and 0.3 it is 12 * 2 =
			// 24.
			int dim = (int) (pixelsPerCell * markerRadius) * 2;

			// If loading fails, the empty ImageIcon stays and currentIconId is left unchanged, so
			// the load is tried again on the next paint.
			if (null == icon || iconId != currentIconId) {
				icon = new ImageIcon();
				try {
					icon = provider.getImageIcon("MARKERS", iconId);
					currentIconId = iconId;
				} catch (UnknownEntityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Image img = icon.getImage();
			// If the image can't be set, the marker falls back to the circle style (id 0) and
			// nothing is drawn this time.
			try {
				icon.setImage(img);
			} catch (Exception e) {
				setStyle(0);
				g2.dispose();
				return;
			}

			// Centers the icon on the pixel location. With custom size, the width and height come
			// from the cell sizes instead, but the top-left corner still comes from dim. For
			// example, at 32 pixels per cell a width of 2 gives 64 pixels.
			int x = at.x - dim / 2;
			int y = at.y - dim / 2;
			int w = dim;
			int h = dim;

			if (_customSize) {
				w = (int) (pixelsPerCell * _width);
				h = (int) (pixelsPerCell * _height);

			}

			bounds = new Rectangle(x, y, w, h);

			// Rotates the graphics about the icon's center. The label bounds move to the point
			// half a diagonal from the center at angle rotation − 45°. At 90° that is center +
			// (w/2, h/2), using integer halves.
			if (_rotation != 0) {
				double x1 = x + w / 2;
				double y1 = y + h / 2;
				_previousRot = g2.getTransform();

				double wr = (w / 2) * Math.sqrt(2);
				double hr = (h / 2) * Math.sqrt(2);
				g2.rotate(Math.toRadians(_rotation), x1, y1);
				int x2 = (int) Math.round(x1 + wr * Math.cos(Math.toRadians(_rotation) - 45 * Math.PI / 180));
				int y2 = (int) Math.round(y1 + hr * Math.sin(Math.toRadians(_rotation) - 45 * Math.PI / 180));
				bounds = new Rectangle(x2, y2, w, h);
			}

			// Scales the whole source icon into the w by h box.
			g2.drawImage(img, x, y, x + w, y + h, 0, 0, icon.getIconWidth(), icon.getIconHeight(), observer);
		} else {
			// Size in pixels, never less than 1. At 32 pixels per cell and radius 0.5 this is 16,
			// with a stroke of 8.
			int radius = Math.max((int) (pixelsPerCell * markerRadius), 1);
			int stroke = Math.max((int) (pixelsPerCell * markerRadius * 0.5f), 1);
			g2.setStroke(new BasicStroke(stroke));

			Shape shape;
			// Each shape is built up and to the left, then shifted by (radius, radius) below. A
			// square starting at at − 2r with side 2r therefore ends up spanning at − r to at + r,
			// centered on the location.
			if (_style == Style.SQUARE.id) {
				shape = new Rectangle(at.x - radius * 2, at.y - radius * 2, radius * 2, radius * 2);
			} else if (_style == Style.TRIANGLE.id) {
				int[] xs = new int[]{at.x - radius, at.x, at.x - radius * 2};
				int[] ys = new int[]{at.y - radius * 2, at.y, at.y};

				shape = new Polygon(xs, ys, 3);
			} else {
				shape = new Ellipse2D.Float(at.x - radius * 2, at.y - radius * 2, radius * 2, radius * 2);
			}

			AffineTransform transform = AffineTransform.getTranslateInstance(radius, radius);
			shape = transform.createTransformedShape(shape);

			g2.setColor(_color);
			g2.fill(shape);

			bounds = shape.getBounds();
		}

		// Labels are skipped at small zoom and are placed using the final bounds.
		if (pixelsPerCell > 14)
			CreatureLabel.paintLabels(g2, bounds, pixelsPerCell, _color, _topLabel, _bottomLabel, _name);

		g2.dispose();
	}

	/**
	 * Like paintImmediate, but the given point is the top-left corner rather than the center.
	 * Custom size is ignored, and a null image makes the marker fall back to the circle style.
	 */
	public void paintIconImmediate(Graphics2D g2, Point at, int pixelsPerCell, float markerRadius, boolean isVisible, ImageProvider provider, ImageObserver observer) {
		g2 = (Graphics2D) g2.create();

		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

		if (!isVisible)
			GenericMapView.goTranslucent(g2, 0.55f);

		Rectangle bounds;
		if (_style == Style.ICON.id) {
			int dim = (int) (pixelsPerCell * markerRadius) * 2;

			if (null == icon || iconId != currentIconId) {
				icon = new ImageIcon();
				try {
					icon = provider.getImageIcon("MARKERS", iconId);
					currentIconId = iconId;
				} catch (UnknownEntityException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Image img = icon.getImage();
			if (img == null) {
				setStyle(0);
				g2.dispose();
				return;
			}
			BufferedImage bi = new BufferedImage(
					img.getWidth(null), img.getHeight(null), BufferedImage.TYPE_INT_ARGB);

			int x = at.x;
			int y = at.y;
			int w = dim;
			int h = dim;

			bounds = new Rectangle(x, y, w, h);
			if (_rotation != 0) {
				double x1 = x + w / 2;
				double y1 = y + h / 2;
				_previousRot = g2.getTransform();

				double wr = (w / 2) * Math.sqrt(2);
				double hr = (h / 2) * Math.sqrt(2);
				g2.rotate(Math.toRadians(_rotation), x1, y1);
				int x2 = (int) Math.round(x1 + wr * Math.cos(Math.toRadians(_rotation) - 45 * Math.PI / 180));
				int y2 = (int) Math.round(y1 + hr * Math.sin(Math.toRadians(_rotation) - 45 * Math.PI / 180));
				bounds = new Rectangle(x2, y2, w, h);
			}
			g2.drawImage(img, x, y, x + w, y + h, 0, 0, icon.getIconWidth(), icon.getIconHeight(), observer);
		} else {
			int radius = Math.max((int) (pixelsPerCell * markerRadius), 1);
			int stroke = Math.max((int) (pixelsPerCell * markerRadius * 0.5f), 1);
			g2.setStroke(new BasicStroke(stroke));

			Shape shape;
			// After the shift by (radius, radius) this square spans at to at + 2r. The triangle
			// and circle also fit the box that starts at the location.
			if (_style == Style.SQUARE.id) {
				shape = new Rectangle(at.x - radius, at.y - radius, radius * 2, radius * 2);
			} else if (_style == Style.TRIANGLE.id) {
				int[] xs = new int[]{at.x, at.x + radius, at.x - radius};
				int[] ys = new int[]{at.y - radius, at.y + radius, at.y + radius};

				shape = new Polygon(xs, ys, 3);
			} else {
				shape = new Ellipse2D.Float(at.x - radius, at.y - radius, radius * 2, radius * 2);
			}

			AffineTransform transform = AffineTransform.getTranslateInstance(radius, radius);
			shape = transform.createTransformedShape(shape);

			g2.setColor(_color);
			g2.fill(shape);

			bounds = shape.getBounds();
		}

		if (pixelsPerCell > 14)
			CreatureLabel.paintLabels(g2, bounds, pixelsPerCell, _color, _topLabel, _bottomLabel, _name);

		g2.dispose();
	}

	/**
	 * Hit test in map coordinates against the footprint.
	 */
	public boolean isBeneath(Point2D.Float mapLocation) {
		return footprint().contains(mapLocation);
	}

	/**
	 * A square of the marker's diameter centered on (_x, _y); for example, center (5, 5) and
	 * radius 0.5 give (4.5, 4.5, 1, 1). With custom size, width and height replace the diameter,
	 * but the corner is still offset by the radius.
	 */
	public Shape footprint() {
		final float diameter = _radius * 2f;
		if (_customSize) {
			int ppc = Rules.getInstance().getAbstractApp().accessMapView().accessState().getPixelsPerCell();
			return new Rectangle2D.Float(_x - _radius, _y - _radius, _width, _height);
		} else {
			return new Rectangle2D.Float(_x - _radius, _y - _radius, diameter, diameter);
		}
	}

	public Color getColor() {
		return _color;
	}

	public void setColor(Color color) {
		_color = color;
	}

	/**
	 * Starts with the bold name and the italic type if there is one. A plain description adds each
	 * line to the tooltip and also replaces _description with an HTML version, so later calls take
	 * the HTML branch.
	 */
	public String declareTooltip() {
		HTMLTooltip ttip = new HTMLTooltip();
		ttip.bold(_name);
		if (null != _type) {
			ttip.append(' ');
			ttip.italic(_type);
		}

		String desc = this.getDescription();
		if(!desc.contains("<html")){
			String html = "<html><head></head><body>";
			ttip.br().br();
			// Splits on "\n" or "\r\n". "A\nB" becomes
			// "<html><head></head><body><p>A</p><p>B</p></body></html>", with each line
			// entity-escaped.
			String[] lines = desc.split("\\r?\\n");
			for (String l : lines) {
				l = Entities.escape(l, new Document.OutputSettings());
				ttip.fixWidth(l);
				ttip.br().br();
				html += "<p>"+l+"</p>";
			}
			html += "</body></html>";
			_description = html;
		} else {
			// Adds the tag-stripped headings and paragraphs, the same elements getTextDescription
			// picks, each followed by two breaks.
			Document doc = Jsoup.parse(desc);
			if (doc != null) {
				ttip.br().br();
				doc.select("*").forEach(e -> {
					for (int i = 0; i <= 6; i++) {
						if (e.tagName().equalsIgnoreCase("h" + i)) {
							ttip.fixWidth(Jsoup.clean(e.toString(), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(true)));
							ttip.br().br();
						}
					}
					if (e.tagName().equalsIgnoreCase("p")) {
						ttip.fixWidth(Jsoup.clean(e.toString(), "", Whitelist.none(), new Document.OutputSettings().prettyPrint(true)));
						ttip.br().br();
					}
				});
			}
		}
		return ttip.conclude();
	}

	/**
	 * Markers with the same name compare equal whatever their types.
	 */
	@Override
	public int compareTo(MapMarker o) {
		return _name.compareTo(o._name);
	}

	public void setStyle(int style) {
		_style = style;
	}

	public int getStyle() {
		return _style;
	}

	public boolean isLocked() {
		return _locked;
	}

	public void setLocked(boolean locked) {
		_locked = locked;
	}

	/**
	 * @return the layer
	 */
	public Layer getLayer() {
		return _layer;
	}

	/**
	 * @param layer
	 *            the layer to set
	 */
	public void setLayer(Layer layer) {
		_layer = layer;
	}

	public CreatureLabel getTopLabel() {
		return _topLabel;
	}

	public void setTopLabel(CreatureLabel topLabel) {
		this._topLabel = topLabel;
	}

	public CreatureLabel getBottomLabel() {
		return _bottomLabel;
	}

	public void setBottomLabel(CreatureLabel bottomLabel) {
		this._bottomLabel = bottomLabel;
	}

	public List<D20Hyperlink> getLinks() {
		return _links;
	}

	public Tethered getTether() {
		return _tether;
	}

	/**
	 * Fills the existing final list rather than replacing it, so a list already returned by
	 * getLinks shows the new links.
	 */
	public void setLinks(List<D20Hyperlink> links) {
		_links.clear();
		_links.addAll(links);
	}

	/**
	 * Moves the marker's center to the center of the moved object's footprint rectangle.
	 */
	@Override
	public void recognizeMobMoved(GenericMapObject mob) {
		Rectangle footprint = mob.getFootprint();

		_x = (float) footprint.getCenterX();
		_y = (float) footprint.getCenterY();
	}

	@Override
	public void attach(GenericMapModel map) {
		List<MapMarker> markers = map.accessMarkers();
		if (markers.size() > 0) {

		}
	}

	@Override
	public void detach(GenericMapModel map) {

	}
}
