// Stand-in for the outside helper library com.mesamundi: a JavaFX window of content over OK and Cancel buttons.
package com.mesamundi.jfx.window;

import com.mesamundi.jfx.thread.JFXThread;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;

/**
 * OK calls saveLogic, which closes the window itself when done; Cancel calls cancelLogic, which
 * closes it. The stage is made on the FX thread the first time show is called; the other
 * methods may be called from any thread.
 */
public abstract class FXOkCancelWindowTemplate {
	/** The content set with setContent; it sits above the buttons. */
	protected Node content;

	private final BorderPane _root = new BorderPane();
	private final Button _ok = new Button("OK");
	private final Button _cancel = new Button("Cancel");
	private volatile String _title = "";
	private volatile double _width = 400;
	private volatile double _height = 300;
	private Stage _stage;

	public FXOkCancelWindowTemplate() {
		_ok.setOnAction(e -> saveLogic());
		_cancel.setOnAction(e -> cancelLogic());
		HBox buttons = new HBox(8, _ok, _cancel);
		buttons.setAlignment(Pos.CENTER_RIGHT);
		buttons.setPadding(new Insets(8));
		_root.setBottom(buttons);
	}

	protected abstract void saveLogic();

	protected void cancelLogic() {
		closeWindow();
	}

	public void setContent(Node node) {
		content = node;
		_root.setCenter(node);
	}

	public void setTitle(String title) {
		_title = title;
		JFXThread.runSafe(() -> {
			if (null != _stage)
				_stage.setTitle(title);
		});
	}

	public void setWidth(double width) {
		_width = width;
		JFXThread.runSafe(() -> {
			if (null != _stage)
				_stage.setWidth(width);
		});
	}

	public void setHeight(double height) {
		_height = height;
		JFXThread.runSafe(() -> {
			if (null != _stage)
				_stage.setHeight(height);
		});
	}

	public void show() {
		JFXThread.runSafe(() -> {
			if (null == _stage) {
				_stage = new Stage();
				_stage.setScene(new Scene(_root, _width, _height));
			}
			_stage.setTitle(_title);
			_stage.show();
			_stage.toFront();
		});
	}

	public void closeWindow() {
		JFXThread.runSafe(() -> {
			if (null != _stage)
				_stage.close();
		});
	}

	public void setDisableButtons(boolean disable) {
		JFXThread.runSafe(() -> {
			_ok.setDisable(disable);
			_cancel.setDisable(disable);
		});
	}
}
