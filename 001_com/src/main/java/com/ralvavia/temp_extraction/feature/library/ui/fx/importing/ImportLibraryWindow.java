/*
 * Groups the objects by runtime class, dropping those the DM gives no library for, and makes one
 * tab per class. The constructor shows the window only if at least one tab was made. OK imports
 * each tab's checked objects into that tab's library with its chosen method, then refreshes the
 * rules consoles.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.DM;
import com.mesamundi.jfx.window.FXOkCancelWindowTemplate;
import com.mesamundi.jfx.window.JFXDialog;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;

import org.apache.log4j.Logger;

/**
 * Imports library objects read from files: a tab per kind (which to import and what to do with ones the library holds
 * the same of); OK imports them into their libraries. Nothing to import, no window.
 */
public class ImportLibraryWindow extends FXOkCancelWindowTemplate {
	private static final Logger lg = Logger.getLogger(ImportLibraryWindow.class);

	private final DM _dm;
	private final List<ImportLibraryObjectTabPanel> _panels = new ArrayList<>();
	private final TabPane _tabs = JFXLAF.Tabs.defaultStyle();

	public ImportLibraryWindow(DM dm, List<LibraryObject> objects) {
		_dm = dm;
		// LinkedHashMap keeps the tabs in the order each class first appears.
		Map<Class<?>, List<LibraryObject>> byKind = new LinkedHashMap<>();
		for (LibraryObject object : objects)
			if (null != dm.accessLibray(object.getClass()))
				byKind.computeIfAbsent(object.getClass(), c -> new ArrayList<>()).add(object);
		byKind.forEach((kind, importing) -> {
			ImportLibraryObjectTabPanel panel = new ImportLibraryObjectTabPanel(dm.accessLibray(kind), importing);
			_panels.add(panel);
			// The list is never empty, because it is created only when an object is added; three
			// objects of one kind give a title like "Spell: 3".
			Tab tab = new Tab(importing.get(0).getType() + ": " + importing.size(), panel.build());
			tab.setClosable(false);
			_tabs.getTabs().add(tab);
		});
		// Nothing importable: the window is neither filled nor shown.
		if (_panels.isEmpty())
			return;
		setContent(_tabs);
		setTitle("Import into the library");
		setWidth(420);
		setHeight(500);
		show();
	}

	@Override
	protected void saveLogic() {
		try {
			for (ImportLibraryObjectTabPanel panel : _panels)
				ImportLibraryObjectService.importObjects(panel.getLibrary(), panel.getSelected(), ImportTypes.getEnum(panel.getSelectedImportMethod()));
			// Reached only when every panel imported; an exception stops at its panel, keeps
			// objects stored by earlier panels, and leaves the window open.
			closeWindow();
		} catch (Exception e) {
			lg.error("Import failed", e);
			JFXDialog.error(_tabs, e.getMessage(), e);
		}
		// Runs after a failure as well, so objects stored before it still show up in the consoles.
		_dm.refreshRulesConsoles();
	}
}
