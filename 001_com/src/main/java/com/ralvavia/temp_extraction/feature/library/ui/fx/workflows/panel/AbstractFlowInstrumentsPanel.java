/*
 * Base of the panels shown beside a flow editor. It keeps the editor kit, the flow, the app and a
 * reader built over that flow, and leaves saving to subclasses. Its help area listens for mouse
 * releases anywhere in its scene. After each release it asks the kit's workflow panel writer which
 * connector was last right-clicked and replaces its text with the help for that type.
 */
package com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.panel;

import com.calsatro.d20.common.AbstractApp;
import com.ralvavia.temp_extraction.feature.library.ui.fx.workflows.mapping.FlowDiagramReader;

import eu.mihosoft.vrl.workflow.VFlow;

import java.util.Map;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.MouseEvent;

/**
 * The panel beside a flow: the help of the last right-clicked connector, and the read-back of the
 * flow on Save.
 */
public abstract class AbstractFlowInstrumentsPanel {
	/**
	 * What a click on an output of each type adds.
	 */
	private static final Map<String, String> HELP = Map.ofEntries(
			Map.entry("Map Template", "Map Template: a shape the feature places on the map, with its size, count and colour."),
			Map.entry("Duration", "Duration: how long the feature lasts; its value is the length."),
			Map.entry("Effect", "Effect: what the feature does to each target, when it fires and how it ends."),
			Map.entry("Save / Attack", "Save / Attack: a saving throw against a DC, or an attack roll with a bonus."),
			Map.entry("Creature Attack", "Creature Attack: an attack the feature makes, with its damages."),
			Map.entry("Attack damage", "Attack damage: dice and damage types of an attack."),
			Map.entry("Log Entry", "Log Entry: the text written to the game log."),
			Map.entry("Description", "Description: a short text shown for the feature or the effect."),
			Map.entry("Modify Target", "Modify Target: the group, target and type the effect changes, and by how much."),
			Map.entry("Value", "Value: a number or an expression with dice and script names."),
			Map.entry("Save Type", "Save Type: which of the feature's saves, or its attack, the effect depends on."),
			Map.entry("Multiply Effect", "Multiply Effect: repeats or multiplies the effect by level."),
			Map.entry("Status", "Status: the statuses the effect puts on its targets."),
			Map.entry("Execute Script", "Execute Script: a script the effect runs."),
			Map.entry("Features to run", "Features to run: other features the effect runs, each with what it takes from its parent."),
			Map.entry("Color", "Color: the colour of the map template."));

	protected final EditorPanelsKit kit;
	protected final VFlow flow;
	protected final AbstractApp<?> app;
	protected final FlowDiagramReader reader;
	private final TextArea _help = new TextArea();

	protected AbstractFlowInstrumentsPanel(EditorPanelsKit kit, VFlow flow, AbstractApp<?> app) {
		this.kit = kit;
		this.flow = flow;
		this.app = app;
		// The reader is made once, over this flow, so a subclass's saveLogic reads the same flow
		// the panel was built for.
		reader = new FlowDiagramReader(flow);
	}

	/**
	 * Turns the flow back into the model objects.
	 */
	public abstract void saveLogic();

	/**
	 * The help area; after each click in the window it shows the help of the connector last
	 * right-clicked.
	 */
	public Node build() {
		_help.setId("flow_context_help");
		_help.setEditable(false);
		_help.setWrapText(true);
		_help.setPrefRowCount(3);
		_help.setPrefColumnCount(24);
		_help.setText("Click an output to add its node; right-click it for help.");
		// The scene is not known until the area is shown, so the filter is added when the area
		// joins a scene. Because it is an event filter, it sees a release even when a handler on a
		// node consumes that event.
		_help.sceneProperty().addListener((obs, was, now) -> {
			// runLater puts off the lookup until the release has been handled, so the help
			// reflects what the click changed.
			if (null != now)
				now.addEventFilter(MouseEvent.MOUSE_RELEASED, e -> Platform.runLater(this::showHelp));
		});
		return _help;
	}

	private void showHelp() {
		String type = kit.accessWorkFlowPanel().getWriter().getContextHelp();
		// An empty type leaves the text as it was. A type with no entry in HELP is shown as
		// itself: an unknown type "X" shows just "X".
		if (!type.isEmpty())
			_help.setText(HELP.getOrDefault(type, type));
	}
}
