/*
 * Builds a "Map Marker" submenu for the marker under a map click. The constructor stores the
 * marker and then calls build, which reads it. build gets the map-marker console from the "Game
 * Tools" gump and asks that console's instrument for a popup menu for the marker. It then puts an
 * item that opens the marker console first, followed by a separator and the items moved out of
 * that popup.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_Abstract;
import com.calsatro.d20.common.console.Console_MapMarker_Abstract;
import com.calsatro.d20.common.library.FixedTabGump;
import com.calsatro.d20.common.map.MapMarker;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SubMenu_MapMarker extends MapMenu_Submenu {

	private MapMarker underClick;


    public SubMenu_MapMarker(AbstractApp abstractApp, Point at, MapMarker underClick) {
		super(abstractApp, at);

		this.underClick = underClick;
		// build reads underClick, so the field must be assigned before this call.
		build();
    }

    @Override
	public void build() {
		FixedTabGump accessTools = abstractApp.accessMenu().accessTools( "Game Tools" );
		
		Console_Abstract console = accessTools.accessConsole( Console_MapMarker_Abstract.class );
		// The cast relies on accessConsole returning a Console_MapMarker_Abstract when given that
		// class; any other console type would throw ClassCastException here.
		JPopupMenu markerMenu = ((Console_MapMarker_Abstract) console).getInstrument().buildMenu( underClick );
		
	    menu = new JMenu("Map Marker");
	    menu.add(D20LF.Mn.menuItem(new RunInstrumentAction( underClick  )));
	    menu.addSeparator();
	    
	    // Move the marker console's popup items into this submenu
	    // getComponents returns a copy, so moving an item does not shift the rest
	    for ( java.awt.Component item : markerMenu.getComponents() ) {
	    	menu.add( item );
	    }
    }

	/**
	 * Holds its own marker reference so the action opens the console for the marker clicked when
	 * the menu was built.
	 */
	private class RunInstrumentAction extends AbstractAction {

		private MapMarker mapMarker;



		RunInstrumentAction( MapMarker mapMarker ) {
			this.mapMarker = mapMarker;
			
	        this.putValue("Name","Game Tools: Map Marker");
	    }
	    
	    public void actionPerformed(ActionEvent ae) {
	    	abstractApp.demandMapMarkerConsole( mapMarker );
	    }
	}
}
