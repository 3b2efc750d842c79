package com.calsatro.d20.dm.map;

import com.calsatro.d20.common.map.MapViewLabelBlankness;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.CreatureInPlay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import javax.swing.JPanel;

import org.apache.log4j.Logger;

/**
 * The judge's maps: a strip with a button per open map over the view of the current one. The open
 * maps and the current one are kept in the campaign, so they come back on the next start; a map
 * that is closed is kept in the campaign's maps folder.
 */
public final class DMManyMapView extends JPanel {
	private static final long serialVersionUID = 1L;
	private static final Logger lg = Logger.getLogger(DMManyMapView.class);
	private static final String OPEN_MAPS = "openmaps.ser";

	private final DM _dm;
	private final DMMapView _view;
	private final JPanel _strip = new JPanel(new FlowLayout(FlowLayout.LEFT, 2, 2));
	private OpenMapMemory _memory = new OpenMapMemory();
	private File _campaign;

	public DMManyMapView(DM dm, DMMapView view) {
		super(new BorderLayout());
		_dm = dm;
		_view = view;
		add(_strip, BorderLayout.NORTH);
		add(view, BorderLayout.CENTER);
	}

	public OpenMapMemory accessOpenMapMemory() {
		return _memory;
	}

	public ArrayList<DMMapModel> accessOpenMaps() {
		return _memory.getMaps();
	}

	/**
	 * @return the map shown to players, or null when none is open
	 */
	public DMMapModel accessCurrentMap() {
		return _memory.accessCurrentMap();
	}

	/**
	 * @return the open map with the UIN, or null
	 */
	public DMMapModel getMapByUIN(Long uin) {
		for (DMMapModel map : _memory.getMaps())
			if (map.getUIN().equals(uin))
				return map;
		return null;
	}

	/**
	 * Opens the maps that were open when the campaign was last used, their creatures back in the
	 * game; a campaign without maps gets one blank map.
	 */
	public void loadFrom(File campaign) {
		_campaign = campaign;
		File file = new File(campaign, OPEN_MAPS);
		if (file.isFile())
			try (FileInputStream fileIn = new FileInputStream(file); ObjectInputStream in = new ObjectInputStream(fileIn)) {
				OpenMapMemory memory = (OpenMapMemory) in.readObject();
				DMMapModel current = memory.accessCurrentMap();
				for (DMMapModel map : memory.getMaps()) {
					openMap(map);
					for (CreatureInPlay creature : map.getCreatures())
						_dm.accessGameNative().restoreCreature(creature);
				}
				if (null != current)
					findButton(current).doClick();
				return;
			} catch (IOException | ClassNotFoundException e) {
				lg.warn("Could not read the open maps of " + campaign, e);
			}
		File[] kept = new File(campaign, "maps").listFiles();
		if (null == kept || 0 == kept.length)
			openMap(new DMMapModel(System.currentTimeMillis(), "Map 1", new Dimension(30, 30)));
	}

	/**
	 * Adds a button for the map and shows it.
	 */
	public void openMap(DMMapModel map) {
		_memory.recognizeMapOpen(map);
		MapAccessButton button = new MapAccessButton(map, this);
		_strip.add(button);
		_strip.revalidate();
		button.doClick();
	}

	private MapAccessButton findButton(DMMapModel map) {
		for (java.awt.Component c : _strip.getComponents())
			if (((MapAccessButton) c).accessMap() == map)
				return (MapAccessButton) c;
		return null;
	}

	/**
	 * Shows the button's map, records it as current before the open maps are saved, tells the players,
	 * and marks only that button as selected.
	 */
	public void updateToButtonsMap(MapAccessButton button) {
		for (java.awt.Component c : _strip.getComponents())
			((MapAccessButton) c).setSelected(c == button);
		_view.assignMap(button.accessMap());
		_memory.recognizeMapCurrent(button.accessMap());
		sendCurrentMap(button.accessMap());
	}

	/**
	 * Closes the button's map and keeps it in the campaign; another open map becomes current.
	 */
	public void closeMap(MapAccessButton button) {
		DMMapModel map = button.accessMap();
		_memory.recognizeMapClosed(map);
		_strip.remove(button);
		_strip.revalidate();
		_strip.repaint();
		keep(map);
		if (_strip.getComponentCount() > 0)
			((MapAccessButton) _strip.getComponent(0)).doClick();
		else {
			_memory.reset();
			_view.discardMap(new MapViewLabelBlankness("No Map Open"));
			sendCurrentMap(null);
			save();
		}
	}

	private void sendCurrentMap(DMMapModel map) {
		save();
		_dm.sendGameAndMap(null);
	}

	private void keep(DMMapModel map) {
		if (null == _campaign)
			return;
		File folder = new File(_campaign, "maps");
		folder.mkdirs();
		write(map, new File(folder, map.getUIN() + ".map"));
	}

	/**
	 * Writes the open maps, with their content, into the campaign.
	 */
	public void save() {
		if (null != _campaign)
			write(_memory, new File(_campaign, OPEN_MAPS));
	}

	/**
	 * Takes the creature off whichever open map it stands on.
	 */
	public void removeCreature(CreatureInPlay creature) {
		for (DMMapModel map : accessOpenMaps())
			map.removeCreature(creature);
	}

	private static void write(Object o, File file) {
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
			out.writeObject(o);
		} catch (IOException e) {
			lg.warn("Could not write " + file, e);
		}
	}
}
