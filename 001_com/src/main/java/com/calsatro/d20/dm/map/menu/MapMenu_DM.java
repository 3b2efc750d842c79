/*
 * Assembles the game master's map context menu. build() first detects what lies under the click,
 * adding a light, an item and floor paint to the common marker and template checks. It then adds
 * one submenu per object found, then the ping, placement, fog-of-war and game commands, and last
 * an Options entry. Each submenu is built from the same app and clicked pixel, while the anonymous
 * actions run later, when an entry is picked, and reach the app through accessApp().
 */
package com.calsatro.d20.dm.map.menu;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.game.ItemInPlay;
import com.calsatro.d20.dm.map.DMMapView;
import com.calsatro.d20.dm.map.instrument.MapInstrument_FloorPainter;
import com.calsatro.d20.dm.map.instrument.fow.LightMode;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_FoW;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_MapPing;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Paint;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceLight;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_PlaceTemplate;
import com.calsatro.d20.dm.map.menu.submenu.PlaceMarker_DM;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Item;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Light;
import com.calsatro.d20.dm.map.menu.submenu.instrument.SubMenu_Paint;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;

public class MapMenu_DM extends MapMenu_Common {
	/**
	 * Assigned by detectUnderClick() during the superclass constructor; these fields have no
	 * initializers, so those values survive.
	 */
	protected Light lightUnderClick;
	protected ItemInPlay itemUnderClick;
	/**
	 * Floor paint id of the clicked cell; 0 means no paint submenu, and it stays 0 when the cell
	 * is null.
	 */
	protected short cellPaintId;

	public MapMenu_DM(Point point, DM abstractApp) {
		super(point, abstractApp);
	}

	@Override
	protected void build() {
		detectUnderClick();
		this.menu = new JPopupMenu();

		buildInstrumentMenu();

		buildPlaceMenu();

		buildOptions();
	}

	@Override
	protected void buildInstrumentMenu() {
		super.buildInstrumentMenu();

		if (this.lightUnderClick != null)
			this.menu.add(new SubMenu_Light(accessApp(), this.point, this.lightUnderClick).getMenu());

		if (this.itemUnderClick != null)
			this.menu.add(new SubMenu_Item(accessApp(), this.point, this.itemUnderClick).getMenu());

		if (this.cellPaintId != 0)
			this.menu.add(new SubMenu_Paint(accessApp(), this.point, this.cellPaintId).getMenu());
	}

	private void buildOptions() {
		this.menu.addSeparator();

		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Options") {
			public void actionPerformed(ActionEvent ea) {
				MapMenu_DM.this.accessApp().accessTabletop()
						.toggleGump(MapMenu_DM.this.accessApp().accessMenu().accessOptions());
			}
		}));
	}

	private void buildPlaceMenu() {
		// Adds a separator only when at least one instrument submenu was added, so the menu never
		// starts with one.
		if (this.menu.getComponents().length != 0)
			this.menu.addSeparator();

		this.menu.add(new MapMenu_MapPing(accessApp(), this.point).getMenu());
		this.menu.addSeparator();
		this.menu.add(new PlaceMarker_DM(accessApp(), this.point).getMenu());
		this.menu.add(new MapMenu_PlaceTemplate(accessApp(), this.point).getMenu());
		this.menu.add(new MapMenu_PlaceLight(accessApp(), getPoint()).getMenu());
		this.menu.add(new MapMenu_Paint(accessApp(), this.point).getMenu());
		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Apply Feature") {
			public void actionPerformed(ActionEvent ae) {
				accessApp().accessFeatureBehaviorManager().createFeatureAsGm();
			}
		}));

		this.menu.addSeparator();
		this.menu.add(new MapMenu_FoW(accessApp(), this.point).getMenu());
		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Transfer Creatures in Limbo") {
			public void actionPerformed(ActionEvent ae) {
				// Collects every creature flagged as in limbo; if there are none nothing happens,
				// otherwise they are handed to a transfer instrument on the map console.
				java.util.List<com.calsatro.d20.dm.game.CreatureInPlay> limbo = new java.util.ArrayList<>();
				for (com.calsatro.d20.dm.game.CreatureInPlay creature : accessApp().accessGameNative().getAllCreatures())
					if (creature.inLimbo())
						limbo.add(creature);
				if (!limbo.isEmpty())
					accessApp().accessMapConsoleView().assignInstrument(new com.calsatro.d20.dm.map.instrument.MapInstrument_CreatureTransfer(accessApp(), limbo));
			}
		}));
		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Next Round") {
			public void actionPerformed(ActionEvent ae) {
				accessApp().accessGameNative().nextRound();
			}
		}));
		this.menu.add(D20LF.Mn.menuItem(new AbstractAction("Resize Map...") {
			public void actionPerformed(ActionEvent ae) {
				com.calsatro.d20.dm.map.DMMapModel map = accessApp().accessMaps().accessCurrentMap();
				// The dialog is prefilled with the current size, e.g. "30 x 20"; cancelling
				// returns null and leaves the map untouched.
				String size = javax.swing.JOptionPane.showInputDialog(accessApp().accessMapView(), "New size (width x height), the map kept in the middle", map.getSize().width + " x " + map.getSize().height);
				if (null == size)
					return;
				try {
					// Splits on lowercase x: "40 x 25" gives "40 " and " 25", trimmed to 40 and
					// 25. Input without an x yields one piece, so wh[1] throws
					// ArrayIndexOutOfBoundsException, which, like a non-number, shows the format
					// hint instead of the raw message.
					String[] wh = size.split("x");
					com.calsatro.d20.dm.map.MapResizer.resize(map, new java.awt.Dimension(Integer.parseInt(wh[0].trim()), Integer.parseInt(wh[1].trim())), com.calsatro.d20.dm.map.MapResizer.Mode.C);
				} catch (com.sengent.common.control.exception.UserVisibleException | RuntimeException e) {
					D20LF.Dlg.showError(accessApp().accessMapView(), e instanceof NumberFormatException || e instanceof ArrayIndexOutOfBoundsException ? "Enter the size as width x height." : e.getMessage());
				}
				// Runs after both a successful resize and a reported error, so the view is redrawn
				// and the game and map are sent either way.
				accessApp().accessMapView().refresh();
				accessApp().sendGameAndMap(null);
			}
		}));
	}

	@Override
	protected void detectUnderClick() {
		// The cell-based lookups need a grid cell; the light search below uses the raw pixel, so
		// it runs even when the cell is null.
		if (this.cell != null) {
			super.detectUnderClick();

			this.itemUnderClick = accessApp().accessMapView().accessMap().getItem(this.cell);

			// The floor grid is indexed row first, [y][x].
			this.cellPaintId = MapInstrument_FloorPainter.peekFloor(accessApp().accessMapView())[this.cell.y][this.cell.x];
		}

		this.lightUnderClick = LightMode.findLight(this.point.x, this.point.y,
				(DMMapView) accessApp().accessMapView());
	}

	/**
	 * Narrows the app to DM, which the constructor's parameter type guarantees.
	 */
	protected DM accessApp() {
		return (DM) super.accessApp();
	}
}
