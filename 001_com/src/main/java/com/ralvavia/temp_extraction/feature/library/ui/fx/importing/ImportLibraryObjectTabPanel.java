/*
 * build makes one check row per object, by name and in the same order as _objects, so getSelected
 * can map a checked row to the object at the same index. The combo lists the ImportTypes labels
 * with the first one chosen. getSelectedImportMethod returns that label, which ImportTypes.getEnum
 * turns back into a value.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common.CommonImportTabPanel;
import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other.ImportOtherObjectTable;
import com.calsatro.d20.dm.dlc.ImportableContent;
import com.ralvavia.temp_extraction.plugin.feature.model.LibraryObject;
import com.ralvavia.temp_extraction.plugin.feature.service.library.CommonRulesLibrary;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.BorderPane;

/**
 * A tab of a product's library objects of one kind: which to import, and what to do with ones the library holds the same of.
 */
public class ImportLibraryObjectTabPanel implements CommonImportTabPanel<LibraryObject> {
	private final CommonRulesLibrary<?> _library;
	private final List<LibraryObject> _objects;
	/**
	 * Parallel to _objects index by index, and filled only by build, so getSelected before build
	 * returns an empty list.
	 */
	private final List<ImportableContent> _rows = new ArrayList<>();
	private ImportOtherObjectTable _table;
	private ComboBox<String> _method;

	public ImportLibraryObjectTabPanel(CommonRulesLibrary<?> library, List<LibraryObject> objects) {
		_library = library;
		_objects = objects;
	}

	public CommonRulesLibrary<?> getLibrary() {
		return _library;
	}

	@Override
	public Node build() {
		for (LibraryObject object : _objects)
			_rows.add(new ImportableContent(object.getName()));
		_table = new ImportOtherObjectTable(_rows);
		_method = new ComboBox<>(FXCollections.observableArrayList(List.of(ImportTypes.values()).stream().map(ImportTypes::getName).collect(Collectors.toList())));
		// Chooses "Overwrite same", since values() keeps declaration order.
		_method.getSelectionModel().selectFirst();
		BorderPane pane = new BorderPane(_table.buildNode());
		pane.setBottom(_method);
		return pane;
	}

	@Override
	public List<LibraryObject> getSelected() {
		List<LibraryObject> selected = new ArrayList<>();
		// For objects [A, B, C] with rows 0 and 2 checked, the result is [A, C].
		for (int i = 0; i < _rows.size(); i++)
			if (_rows.get(i).checkedProperty().get())
				selected.add(_objects.get(i));
		return selected;
	}

	public String getSelectedImportMethod() {
		return _method.getValue();
	}
}
