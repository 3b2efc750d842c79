package com.calsatro.d20.dm.console.creature;

import com.calsatro.d20.common.creature.CreatureTemplate;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;
import com.calsatro.d20.dm.map.DMMapModel;
import com.calsatro.d20.laf.BlockerView;
import com.calsatro.lf.SwingSafe;

import java.awt.Dimension;
import java.awt.Point;

import org.apache.log4j.Logger;

/**
 * Puts a creature of a template into the judge's game behind the blocker, then tells the players.
 * It starts itself on construction.
 */
public final class CreateCreatureTask {
	private static final Logger lg = Logger.getLogger(CreateCreatureTask.class);

	private final DM _dm;
	private final CreatureTemplate _template;
	private final BlockerView _blocker;
	private final boolean _active;
	private final boolean _onMap;

	/**
	 * @param active whether the creature joins the actives rather than the passives
	 * @param onMap whether it stands on the first free cell of the current map rather than in limbo
	 */
	public CreateCreatureTask(DM dm, CreatureTemplate template, BlockerView blocker, boolean active, boolean onMap) {
		_dm = dm;
		_template = template;
		_blocker = blocker;
		_active = active;
		_onMap = onMap;
		SwingSafe.runSafe(this::run);
	}

	private void run() {
		_blocker.startBlocking("Creating " + _template.getName() + "...");
		try {
			DMMapModel map = _onMap ? _dm.accessMaps().accessCurrentMap() : null;
			Point cell = null == map ? null : findFreeCell(map);
			CreatureInPlay created = _dm.accessGameNative().addCreature(_template, null == cell ? null : map, cell, null, _active);
			lg.info("Created " + created + (null == cell ? " in limbo" : " at " + cell));
			_dm.displaySystemMessage(_template.getName() + " has been created.");
			_dm.accessMapView().repaint();
			_dm.broadcastGame();
		} finally {
			_blocker.stopBlocking();
		}
	}

	/**
	 * The first cell, row by row, no creature stands on; null when the map is full.
	 */
	private static Point findFreeCell(DMMapModel map) {
		Dimension size = map.getSize();
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++)
				if (null == map.getCreature(new Point(x, y)))
					return new Point(x, y);
		return null;
	}
}
