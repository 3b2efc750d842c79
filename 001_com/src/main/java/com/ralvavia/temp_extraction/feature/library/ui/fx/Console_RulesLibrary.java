/*
 * Builds a Swing panel holding a JavaFX scene whose root is a border pane around one library
 * table. The table comes from the supplied function, which receives this console so that the table
 * can hand the scene to an editor with setTempParent and take it back with restoreParent. The
 * table and scene are built later, on the FX thread, so _table stays null until that task runs,
 * and activate and the blocking calls skip their work until then.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.LAF;
import com.calsatro.d20.dm.console.Console_Abstract_Game;
import com.mesamundi.jfx.thread.JFXThread;

import java.util.function.Function;

import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.layout.BorderPane;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * A judge's console showing one library table (traits, scripts), whose scene an editor can take over for a while.
 */
public class Console_RulesLibrary extends Console_Abstract_Game implements FxReplaceableSceneParent {
	private final String _name;
	/**
	 * Receives this console, so the table it builds can swap the scene root or block it through
	 * the FxReplaceableSceneParent calls.
	 */
	private final Function<FxReplaceableSceneParent, BlockableFilteredTableWrap<?>> _tables;
	private BlockableFilteredTableWrap<?> _table;
	private Scene _scene;
	/**
	 * Holds one root only, so each setTempParent needs its restoreParent before the next one is
	 * called.
	 */
	private Parent _stash;

	/**
	 * @param tables makes the table for this console
	 */
	public Console_RulesLibrary(String name, Function<FxReplaceableSceneParent, BlockableFilteredTableWrap<?>> tables) {
		_name = name;
		_tables = tables;
	}

	@Override
	public String getName() {
		return _name;
	}

	@Override
	public Icon defineStartMenuIcon() {
		return LAF.StartMenu.LIBRARY_ICON;
	}

	@Override
	protected JComponent buildContent_Initial() {
		JFXPanel panel = new JFXPanel();
		// Runs on the FX thread, so the panel is returned before the table and scene exist, and
		// peekTable may still give null.
		JFXThread.runSafe(() -> {
			_table = _tables.apply(this);
			BorderPane border = JFXLAF.Pn.borderPane();
			border.setCenter(_table.peekNode());
			_scene = new Scene(border);
			JFXLAF.loadCSS(_scene);
			panel.setScene(_scene);
		});
		return panel;
	}

	/**
	 * @return the table, once the console has been shown
	 */
	public BlockableFilteredTableWrap<?> peekTable() {
		return _table;
	}

	@Override
	public void activate() {
		if (null != _table)
			_table.runRefreshTask();
	}

	@Override
	public void reap() {
	}

	@Override
	public void setTempParent(Parent parent) {
		_stash = _scene.getRoot();
		_scene.setRoot(parent);
	}

	@Override
	public void restoreParent() {
		// Reloads before the table is shown again, so an object saved in the temporary node
		// appears in it.
		_table.runRefreshTask();
		_scene.setRoot(_stash);
	}

	@Override
	public void addBlocking() {
		if (null != _table)
			_table.addBlocking();
	}

	@Override
	public void removeBlocking() {
		if (null != _table)
			_table.removeBlocking();
	}
}
