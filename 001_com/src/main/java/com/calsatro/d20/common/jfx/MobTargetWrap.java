package com.calsatro.d20.common.jfx;

import com.calsatro.d20.JFXLAF;
import com.calsatro.d20.common.map.GenericMapObject;
import com.calsatro.d20.common.util.ImageProvider;
import com.mesamundi.jfx.node.RevertableContent;
import com.ralvavia.jfx.node.D20SimpleNodeWrap;

import java.util.List;
import java.util.Optional;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;

import javax.swing.JComponent;

/**
 * Picks a mob of the map: shows the one picked, and a Choose button that puts the list of
 * candidates in the container's place until one (or none) is picked.
 */
public abstract class MobTargetWrap extends D20SimpleNodeWrap {
	private final RevertableContent _container;
	private final Label _label = new Label();
	private GenericMapObject _mob;

	protected MobTargetWrap(RevertableContent container) {
		_container = container;
	}

	protected abstract List<GenericMapObject> peekPotentialTargets();

	/**
	 * @return the Swing component the picker belongs to
	 */
	protected abstract JComponent peekAnchor();

	protected abstract ImageProvider peekImgProvider();

	/**
	 * @return what the label says while no mob is picked
	 */
	protected abstract String peekEmptyText();

	public Optional<GenericMapObject> peekMob() {
		return Optional.ofNullable(_mob);
	}

	public void pokeMob(GenericMapObject mob) {
		_mob = mob;
		_label.setText(null == mob ? peekEmptyText() : mob.getName());
	}

	public boolean hasMob() {
		return null != _mob;
	}

	@Override
	protected Node buildNode() {
		_label.setText(null == _mob ? peekEmptyText() : _mob.getName());
		Button choose = JFXLAF.Bttn.normal();
		choose.setText("Choose");
		choose.setOnAction(e -> _container.pokeContent(buildChooser()));
		return new HBox(6, choose, _label);
	}

	private Node buildChooser() {
		ListView<String> list = new ListView<>();
		List<GenericMapObject> mobs = peekPotentialTargets();
		list.getItems().add(peekEmptyText());
		for (GenericMapObject mob : mobs)
			list.getItems().add(mob.getName());
		list.setOnMouseClicked(e -> {
			int index = list.getSelectionModel().getSelectedIndex();
			if (e.getClickCount() < 2 || index < 0)
				return;
			pokeMob(0 == index ? null : mobs.get(index - 1));
			_container.revertContent();
		});
		Button cancel = JFXLAF.Bttn.normal();
		cancel.setText("Cancel");
		cancel.setOnAction(e -> _container.revertContent());
		BorderPane pane = new BorderPane(list);
		pane.setTop(JFXLAF.Lbl.Sty.sectionHeader("Double-click to choose"));
		pane.setBottom(cancel);
		return pane;
	}
}
