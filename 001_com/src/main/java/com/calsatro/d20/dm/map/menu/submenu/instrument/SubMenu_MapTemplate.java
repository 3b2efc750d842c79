/*
 * Builds a "Map Template" submenu for the template under a map click. build creates a new
 * MapInstrument_Template from the app and its template commands, and asks it for a popup menu for
 * the clicked template on the current map view. The popup's items are moved under a leading item
 * that opens the template tool console. The constructor assigns underClick before calling build
 * because build reads it.
 */
package com.calsatro.d20.dm.map.menu.submenu.instrument;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.console.Console_MapTemplate;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.dm.map.menu.submenu.MapMenu_Submenu;

import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenu;
import javax.swing.JPopupMenu;

public class SubMenu_MapTemplate extends MapMenu_Submenu {

	private MapTemplate underClick;


    public SubMenu_MapTemplate(AbstractApp abstractApp, Point at, MapTemplate underClick) {
		super(abstractApp, at);

		this.underClick = underClick;
		build();
    }

    @Override
	public void build() {
		// A new instrument is built for each submenu instead of being taken from a console.
		MapInstrument_Template instrument = new MapInstrument_Template(abstractApp, abstractApp.getTemplateCommands());
		JPopupMenu templateMenu = instrument.buildPopupMenu( underClick, abstractApp.accessMapView() );
		
	    menu = new JMenu("Map Template");
	    menu.add(D20LF.Mn.menuItem(new RunInstrumentAction()));
	    menu.addSeparator();
	    
	    // getComponents returns a copy, so moving an item does not shift the rest
	    for ( java.awt.Component item : templateMenu.getComponents() ) {
	    	menu.add( item );
	    }
    }

	/**
	 * Carries no template, unlike the marker version: the console is opened by its class alone.
	 */
	private class RunInstrumentAction extends AbstractAction {

		RunInstrumentAction() {
	        this.putValue("Name","Game Tools: Template");
	    }
	    
	    public void actionPerformed(ActionEvent ae) {
	    	abstractApp.demandToolConsole( Console_MapTemplate.class );
	    }
	}
}
