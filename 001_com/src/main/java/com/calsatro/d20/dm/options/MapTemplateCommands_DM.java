package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.lf.SwingSafe;

import java.util.UUID;

/**
 * The judge's template commands: a template goes on or off the map at once, and the players are
 * sent the map.
 */
public final class MapTemplateCommands_DM extends MapTemplateCommands {
	private final DM _dm;

	public MapTemplateCommands_DM(DM dm) {
		_dm = dm;
	}

	@Override
	public boolean isActionable(MapTemplate template) {
		return true;
	}

	@Override
	public void createTemplate(MapTemplate template, boolean silent) {
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		if (null == map)
			return;
		if (silent)
			add(map, template);
		else
			createTemplate(_dm, map, template);
	}

	@Override
	public void deleteTemplate(MapTemplate template) {
		DMMapModel map = _dm.accessMaps().accessCurrentMap();
		if (null != map)
			deleteTemplate(_dm, map, template);
	}

	private static void add(DMMapModel map, MapTemplate template) {
		if (null == template.getId())
			template.setId(UUID.randomUUID().toString());
		template.setMapUIN(map.getUIN());
		template.attach(map);
	}

	/**
	 * Puts the template on the map, tells the template console and sends the map to the players.
	 */
	public static void createTemplate(DM dm, DMMapModel map, MapTemplate template) {
		add(map, template);
		changed(dm);
	}

	public static void deleteTemplate(DM dm, DMMapModel map, MapTemplate template) {
		template.detach(map);
		changed(dm);
	}

	private static void changed(DM dm) {
		SwingSafe.runSafe(() -> {
			Console_MapTemplate.updateIfActiveConsole(dm);
			dm.accessMapView().repaint();
		});
		dm.sendGameAndMap(null);
	}
}
