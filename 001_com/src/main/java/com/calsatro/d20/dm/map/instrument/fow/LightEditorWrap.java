/*
 * Builds a JavaFX form for one light, filled from the given light or from a new one. OK writes the
 * name, radius, colour and visibility back into that light and passes it to the callback. Cancel
 * passes an empty Optional.
 */
package com.calsatro.d20.dm.map.instrument.fow;

import com.calsatro.d20.common.geometry.Light;
import com.calsatro.d20.common.util.ImageProvider;
import com.calsatro.d20.dm.DM;
import com.calsatro.d20.dm.map.DMMapModel;
import com.mesamundi.jfx.JFXColor;
import com.mesamundi.jfx.window.FXOkCancelPanel;

import java.util.Optional;
import java.util.function.Consumer;

import javafx.embed.swing.JFXPanel;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ColorPicker;
import javafx.scene.control.Label;
import javafx.scene.control.Spinner;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

/**
 * Edits a light, or a new one: name, radius in squares, colour, shown or not. OK hands the light
 * to the callback, Cancel hands it nothing; the light is changed only on OK.
 */
public final class LightEditorWrap {
	private final Optional<Light> _light;
	private final Consumer<Optional<Light>> _done;
	private final DM _dm;

	public LightEditorWrap(DMMapModel map, JFXPanel panel, ImageProvider images, Optional<Light> light, Consumer<Optional<Light>> done, DM dm) {
		_light = light;
		_done = done;
		_dm = dm;
	}

	public Node buildNode() {
		// With no light given, a fresh Light is edited and OK hands that new one back; with one
		// given, OK changes it in place.
		Light light = _light.orElseGet(Light::new);
		// A null name shows as an empty field.
		TextField name = new TextField(null == light.getName() ? "" : light.getName());
		// The spinner runs from 1 to 120. The current radius is cut to an int and raised to at
		// least 1, so a radius of 0 starts at 1 and 2.7 starts at 2.
		Spinner<Integer> radius = new Spinner<>(1, 120, Math.max(1, (int) light.getRadius()));
		radius.setEditable(true);
		// A light with no fill starts the picker at white.
		ColorPicker fill = new ColorPicker(JFXColor.convertFromAWT(null == light.getFill() ? java.awt.Color.WHITE : light.getFill()));
		CheckBox visible = new CheckBox("Visible");
		visible.setSelected(light.isVisible());

		GridPane grid = new GridPane();
		grid.setHgap(6);
		grid.setVgap(6);
		grid.setPadding(new Insets(8));
		grid.addRow(0, new Label("Name"), name);
		grid.addRow(1, new Label("Radius (squares)"), radius);
		grid.addRow(2, new Label("Colour"), fill);
		grid.add(visible, 1, 3);

		FXOkCancelPanel panel = new FXOkCancelPanel(grid);
		panel.setOnOkAction(e -> {
			// A blank or whitespace-only name is replaced by the radius as formatted by the DM, so
			// an unnamed light is named after its size.
			light.setName(name.getText().trim().isEmpty() ? _dm.formatUnits(radius.getValue()) : name.getText().trim());
			light.setRadius(radius.getValue());
			light.setFill(JFXColor.convertToAWT(fill.getValue()));
			light.setVisible(visible.isSelected());
			// The callback runs after every field is written, so it sees the finished light.
			_done.accept(Optional.of(light));
		});
		// Cancel leaves the light untouched.
		panel.setOnCancelAction(e -> _done.accept(Optional.empty()));
		return panel;
	}
}
