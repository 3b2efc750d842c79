// Stand-in for the outside helper library com.mesamundi: content with OK and Cancel buttons below it.
package com.mesamundi.jfx.window;

import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

public class FXOkCancelPanel extends BorderPane {
	private final Button _ok = new Button("OK");
	private final Button _cancel = new Button("Cancel");

	public FXOkCancelPanel(Node content) {
		HBox buttons = new HBox(8, _ok, _cancel);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		buttons.setPadding(new Insets(8, 0, 0, 0));
		setCenter(content);
		setBottom(buttons);
	}

	public void setOnOkAction(EventHandler<ActionEvent> handler) {
		_ok.setOnAction(handler);
	}

	public void setOnCancelAction(EventHandler<ActionEvent> handler) {
		_cancel.setOnAction(handler);
	}
}
