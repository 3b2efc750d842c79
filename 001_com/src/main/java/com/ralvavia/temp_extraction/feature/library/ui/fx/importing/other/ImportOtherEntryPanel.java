/*
 * Shows a list of string keys as rows of an ImportOtherObjectTable with a Check All box, and hands
 * the chosen keys back to the import window. The constructor only stores the keys; build wraps
 * each in ImportableContent, creates the table and footer, and must run before getSelected or the
 * checkbox handler, since both use the table.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.importing.other;

import com.ralvavia.temp_extraction.feature.library.ui.fx.importing.common.CommonImportTabPanel;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.dm.dlc.ImportableContent;

import java.util.ArrayList;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ImportOtherEntryPanel implements CommonImportTabPanel<String> {

	private Node node;
	private BorderPane borderPane;
	private ImportOtherObjectTable table;
	private CheckBox checkAll;
	private List<String> received;


	public ImportOtherEntryPanel( List<String> received ){
		this.received = received;
	}

	/**
	 * Returns null until build has run.
	 */
	public Node peekNode() {
		return node;
	}

	@Override
	public Node build() {

		List<ImportableContent> items = new ArrayList<>(  );

		for( String s : received ){
			items.add( new ImportableContent( s ) );
		}

		table = new ImportOtherObjectTable( items );
		buildCheckAll();
	 	HBox footer = new HBox();
		footer.getChildren().add( checkAll );
		HBox.setHgrow( checkAll, Priority.ALWAYS );
		borderPane = JFXLAF.Pn.borderPane();
		borderPane.setBottom( footer );
		borderPane.setCenter( table.buildNode() );
		this.node = borderPane;
		return borderPane;
	}

	private void buildCheckAll(){
		checkAll = new CheckBox( "Check All" );
		checkAll.setAlignment( Pos.CENTER_LEFT );
		checkAll.setOnAction( (e) -> table.checkAll( checkAll.isSelected() ) );

		// setSelected does not fire the action handler, so the box starts checked while the table
		// keeps the check state it was built with.
		checkAll.setSelected( true );
	}

	@Override public List<String> getSelected() {
		return table.getSelected();
	}

}
