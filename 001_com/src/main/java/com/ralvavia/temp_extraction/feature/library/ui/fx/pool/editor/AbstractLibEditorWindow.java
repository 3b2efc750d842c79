package com.ralvavia.temp_extraction.feature.library.ui.fx.pool.editor;

import com.ralvavia.temp_extraction.feature.library.ui.TableUpdateRequiredListener;
import com.calsatro.d20.common.AbstractApp;
import com.mesamundi.jfx.thread.BlockerRegion;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;

/**
 * A library editor's window: its stage with OK and Cancel, shaped as the flow editor's window; build makes and shows the stage.
 */
public abstract class AbstractLibEditorWindow {
	protected List<TableUpdateRequiredListener> listeners = new ArrayList<>();
	protected AbstractApp abstractApp;
	protected Stage stage;
	protected Button ok;
	protected Button cancel;
	protected String title = "Edit: ";
	protected BlockerRegion _blocker;
	protected Window owner;
	private Integer width = 1045;
	private Integer height = 690;

	public abstract Stage build();

	public Stage getStage() {
		return stage;
	}

	public List<TableUpdateRequiredListener> getListeners() {
		return listeners;
	}

	public Integer getWidth() {
		return width;
	}

	public Integer getHeight() {
		return height;
	}
}
