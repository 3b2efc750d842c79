package com.calsatro.d20.common.map.template;

import com.calsatro.d20.common.game.AbstractCreatureInPlay;
import com.calsatro.d20.common.map.GenericMapView;
import com.calsatro.d20.common.target.MobSelectionModel;
import com.ralvavia.temp_extraction.plugin.feature.service.FeatureMapTemplateCalculator;

import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.List;

/**
 * A shape of the template tool: it follows the mouse, covers cells and places its template.
 */
public abstract class TemplateMode_Abstract {
	private final MapInstrument_Template _instrument;
	protected MapTemplate _template;

	/**
	 * How many steps a cell is divided into when a point snaps to the grid.
	 */
	protected double _segments;

	protected TemplateMode_Abstract(MapInstrument_Template instrument) {
		_instrument = instrument;
		_segments = accessMapView().getSegmentation();
	}

	public abstract String formatDropBarMessage();

	public abstract void pressed(MouseEvent me);

	public abstract void released(MouseEvent me);

	public abstract void moved(MouseEvent me);

	public abstract void dragged(MouseEvent me);

	public abstract void draw(Graphics2D g2, GenericMapView mapView);

	public MapInstrument_Template accessInstrument() {
		return _instrument;
	}

	public GenericMapView<?> accessMapView() {
		return _instrument.accessMapView();
	}

	/**
	 * Selects the creatures standing on the template's cells, in place of the selection.
	 */
	protected void targetCreaturesBeneath(MapTemplate template) {
		GenericMapView<?> view = accessMapView();
		List<AbstractCreatureInPlay> beneath = FeatureMapTemplateCalculator.findTargetedCreaturesUnderTemplate(template, view.accessApp());
		view.accessApp().accessSelectedCreatures().select(beneath, MobSelectionModel.Action.REPLACE);
		view.repaint();
	}

	/**
	 * The template is on the map now: the map shows it, and those picking targets hear of it.
	 */
	protected void notifyTemplateOnMap(MapTemplate template) {
		accessMapView().repaint();
		accessMapView().accessApp().accessBroadcaster_DeclareTarget().broadcastTemplatePlaced(template);
	}
}
