/*
 * Builds the non-closable "+" tab that lists every extension the manager returns, one row each,
 * followed by a final row for entering a new extension. Each extension row keeps a checkbox in
 * step with the extension's enabled flag: a user click sends the change through manager.update,
 * and the row listens to the manager so that updates for its extension re-sync the box. Extensions
 * not flagged by-default also get a remove button. The entry row has the manager create an
 * extension and inserts a row for it just above itself.
 */
package com.calsatro.d20.common.extensions.web;

import com.ralvavia.plugin.api.srd.TabWrap;
import com.mesamundi.jfx.window.JFXDialog;
import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.extensions.web.manager.ExtensionUpdatesListener;
import com.calsatro.d20.common.extensions.web.manager.WebExtension;
import com.calsatro.d20.common.extensions.web.manager.WebExtensionsManager;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.TextField;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class ExtensionsSelectorTab  extends TabWrap {
	private WebExtensionsManager manager;
	/**
	 * Both row classes use this list: the entry row inserts into it and remove buttons delete from
	 * it, so it must exist before any button can fire.
	 */
	private ListView<Node> listTemplates;


	/**
	 * The manager must be non-null and already hold its extensions, because the rows are built
	 * here from its current list.
	 */
	public ExtensionsSelectorTab(WebExtensionsManager manager) {
		super("+");
		this.manager=manager;
		pokeContent(getSelectorPane());
		this.peekTab().setClosable(false);
	}

	private GridPane getSelectorPane() {
		GridPane gridPane = JFXLAF.Pn.Grd.normal();
		ObservableList<Node> list = FXCollections.observableArrayList();

		for (WebExtension entry : this.manager.getExtensions()) {
			list.add(new AddExtlListCell(entry));
		}
		// the entry form is always the last row
		list.add(new NewExtlListCell());

		this.listTemplates = new ListView<>(list);
		JFXLAF.ListViews.defaultStyle(this.listTemplates);
		// The list sits at column 0, row 1 of the grid, and the grow settings give it all spare
		// space in both directions.
		gridPane.add(this.listTemplates, 0, 1);
		GridPane.setHgrow(this.listTemplates, Priority.ALWAYS);
		GridPane.setVgrow(this.listTemplates, Priority.ALWAYS);
		return gridPane;
	}




	class AddExtlListCell extends BorderPane implements ExtensionUpdatesListener{
		private Label label;
		private CheckBox checkBox;
		private Button x;
		private WebExtension extension;

		public AddExtlListCell(WebExtension extension){
			this.extension=extension;
			this.label = JFXLAF.Lbl.Sty.sectionHeader(extension.getName());
			checkBox = JFXLAF.Check.defaultImages();
			checkBox.setSelected(extension.isEnabled());
			checkBox.setOnAction(event -> {
				extension.setEnabled(checkBox.isSelected());
				ExtensionsSelectorTab.this.manager.update(extension);
			});
			// Each row registers itself with the manager; only the remove button below unregisters
			// it.
			manager.getListeners().add(this);
			setLeft(checkBox);
			setCenter(this.label);
			//setting X button
			if(!extension.isByDefault()){
				this.x = JFXLAF.Bttn.icon("minix" );
				this.x.setOnAction(event -> {
					manager.getListeners().remove(this);
					manager.remove(extension);
					// BorderPane keeps Object's equals, so this removes exactly this row and no
					// other.
					ExtensionsSelectorTab.this.listTemplates.getItems().remove(this);// removes from list
				});
				setRight(this.x);
			}
		}

		/**
		 * Rows are added and removed only by this tab's own buttons, so create and delete
		 * callbacks are ignored.
		 */
		@Override
		public void create(WebExtension extension) {}

		@Override
		public void delete(WebExtension extension) {}

		@Override
		public void update(WebExtension extension) {
			// Every row hears every update, so each row filters for its own extension; setSelected
			// does not fire the checkbox's action handler, so this cannot loop back into
			// manager.update.
			if(this.extension.equals(extension))
				this.checkBox.setSelected(extension.isEnabled());
		}
	}



	class NewExtlListCell extends BorderPane{
		private TextField name;
		private TextField link;
		private TextField uin;
		private CheckBox heavy;
		private CheckBox checkBox= JFXLAF.Check.defaultImages();
		private Button add;

		public NewExtlListCell(){
			this.name = JFXLAF.TxtField.defaultStyle();
			name.setPromptText("Name");

			this.link = JFXLAF.TxtField.defaultStyle();
			link.setPromptText("link");

			this.uin = JFXLAF.TxtField.defaultStyle();
			uin.setPromptText("UIN");

			this.add = JFXLAF.Bttn.Sty.ok();
			add.setMinWidth(50);

			System.out.println("UIN is "+uin.getText());


			add.setOnAction(event -> {
				// Three cases: name, link and UIN all filled creates with the parsed UIN; name and
				// link alone create with a null UIN; anything else shows a prompt. A UIN of " 42 "
				// trims to 42, while "abc" or only spaces passes the isEmpty check, fails the
				// parse, shows the number dialog and creates nothing.
				if(!link.getText().isEmpty() && !name.getText().isEmpty() && !uin.getText().isEmpty()){
					long luin;
					try {
						luin = Long.parseLong(uin.getText().trim());
					} catch (NumberFormatException e) {
						JFXDialog.info(add, "The UIN must be a number.");
						return;
					}
					WebExtension extension=manager.create(name.getText(), link.getText(), luin, false, checkBox.isSelected());
					// Inserting at size() - 1 places the new row just before the entry form: with
					// 3 items (2 rows plus the form), it goes to index 2.
					ExtensionsSelectorTab.this.listTemplates.getItems().add(ExtensionsSelectorTab.this.listTemplates.getItems().size() - 1, new AddExtlListCell(extension));
					link.clear();
					name.clear();
					uin.clear();
				} else if(!link.getText().isEmpty() && !name.getText().isEmpty()){
					// This branch is reached only when the UIN field is empty, so that field needs
					// no clearing here.
					WebExtension extension=manager.create(name.getText(), link.getText(), null, false, checkBox.isSelected());
					ExtensionsSelectorTab.this.listTemplates.getItems().add(ExtensionsSelectorTab.this.listTemplates.getItems().size() - 1, new AddExtlListCell(extension));
					link.clear();
					name.clear();
				}else{
					JFXDialog.info(add, "Fill name and link fields first!");
				}
			});

			// Checkbox on the left, the three text fields in a row in the centre, the add button
			// on the right.
			setLeft(checkBox);
			HBox box = new HBox();
			box.getChildren().addAll(name, link, uin);
			setCenter(box);
			setRight(add);
		}





	}
}
