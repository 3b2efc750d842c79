/*
 * Swing console for placing area templates on the map: combo boxes pick sizes, a tint panel and an
 * opacity combo pick the color, and each Create action builds a MapTemplate with a vector, mode
 * code and name. The action then hands that template to the shared MapInstrument_Template, wrapped
 * in a TemplateMode_* object. Color and opacity live in the app preferences and are read again for
 * every new template. A lower list shows the map's templates that the commands object treats as
 * actionable, each with a delete button that rebuilds the list. buildView must run before activate
 * or refreshUnits, which use the built combos and panel.
 */
package com.calsatro.d20.common.console;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20TintPanel;
import com.calsatro.d20.common.map.GenericMapModel;
import com.calsatro.d20.common.map.template.MapInstrument_Template;
import com.calsatro.d20.common.map.template.MapTemplate;
import com.calsatro.d20.common.map.template.MapTemplateCommands;
import com.calsatro.d20.common.map.template.TemplateMode_Box;
import com.calsatro.d20.common.map.template.TemplateMode_Burst;
import com.calsatro.d20.common.map.template.TemplateMode_Cone;
import com.calsatro.d20.common.map.template.TemplateMode_Line;
import com.calsatro.lf.mainmenu.MainMenu;
import com.sengent.jadvanced.event.ButtonMimicAdapter;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class Console_MapTemplate extends Console_Abstract {
	private final AbstractApp _app;
	private JComboBox _comboBurst, _comboSquareBurst, _comboSquareBlast, _comboBoxWidth, _comboBoxHeight,
			_comboLine, _comboLineWidth, _comboCone;
	/**
	 * Opacity choices in percent; ChangeAlphaAction turns the chosen one into a 0–255 alpha stored
	 * in preferences.
	 */
	private final Integer[] OPACITIES = new Integer[] { new Integer(25), new Integer(50),
			new Integer(75), new Integer(100) };
	private D20TintPanel _panelColor;
	private JComponent _areaConsole, _areaTemplates;

	/**
	 * Single instrument reused by every Create action; activate installs it on the map console
	 * view and deactivate dismisses it.
	 */
	private final MapInstrument_Template _instrument;
	private final MapTemplateCommands _commands;
	/**
	 * _max sets how many entries each size combo gets (values 1 to _max); both values come from
	 * Rules in the constructor.
	 */
	private int _max, _step;

	public Console_MapTemplate(AbstractApp app, MapTemplateCommands commands) {
		_app = app;
		_commands = commands;

		_instrument = new MapInstrument_Template(app, commands);
		// Any failure reading or casting either Rules field, including a missing one, resets both
		// values to the defaults 1 and 40 together, even if the first read had succeeded.
		try {
			this._step = ((Integer) Rules.getInstance().getFieldValue("Rules.Template.TEMPLATE_STEP"));
			this._max = ((Integer) Rules.getInstance().getFieldValue("Rules.Template.TEMPLATE_MAX_UNITS"));
		} catch (Exception e) {
			this._step = 1;
			this._max = 40;
		}
	}

	/**
	 * Refreshes the template list of the console registered under Game Tools from the current map;
	 * does nothing when the app has no menu, and returns true in both cases.
	 */
	public static boolean updateIfActiveConsole(AbstractApp app) {
		MainMenu menu = app.accessMenu();
		if (null != menu) {
			Console_MapTemplate console = menu.accessTools("Game Tools")
					.accessConsole(Console_MapTemplate.class);
			console.updateTemplates(app.accessMapView().accessMap());
		}
		return true;
	}

	public MapTemplateCommands accessCommands() {
		return this._commands;
	}

	protected JComponent buildContent_Initial() {
		this._areaTemplates = Box.createVerticalBox();
		this._areaTemplates.setBorder(D20LF.Brdr.padded(2));
		JScrollPane sPane = LAF.Area.sPane(PanelFactory.newHuggingPanelN(this._areaTemplates), 20, 31);
		sPane.setBorder(BorderFactory.createLoweredBevelBorder());

		JPanel area = PanelFactory.newClearPanel(new BorderLayout(0, 4));
		area.add(buildContent_North(), "North");
		area.add(sPane, "Center");
		area.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));

		// Must follow the assignment of _areaTemplates above, because updateTemplates returns
		// early while that field is null.
		updateTemplates(this._app.accessMapView().accessMap());

		return area;
	}

	private JComponent buildContent_North() {
		this._comboBurst = D20LF.Spcl.combo();
		this._areaConsole = Box.createVerticalBox();
		this._areaConsole.add(
				D20LF.Pnl.stackRight(label("Burst"), new JComponent[] { this._comboBurst,
						LAF.Button.ok(new CreateBurstAction()) }, 2));
		this._areaConsole.add(Box.createVerticalStrut(4));

		this._comboLine = D20LF.Spcl.combo();
		this._comboLineWidth = D20LF.Spcl.combo();
		this._areaConsole.add(
				D20LF.Pnl.stackRight(label("Line"), new JComponent[] { this._comboLine, this._comboLineWidth,
						LAF.Button.ok(new CreateLineAction()) }, 2));
		this._areaConsole.add(Box.createVerticalStrut(4));

		this._comboCone = D20LF.Spcl.combo();
		this._areaConsole.add(
				D20LF.Pnl.stackRight(label("Cone"), new JComponent[] { this._comboCone,
						LAF.Button.ok(new CreateConeAction()) }, 2));
		this._areaConsole.add(Box.createVerticalStrut(4));

		this._comboBoxWidth = D20LF.Spcl.combo();
		this._comboBoxHeight = D20LF.Spcl.combo();
		this._areaConsole.add(
				D20LF.Pnl.stackRight(label("Box"), new JComponent[] { this._comboBoxWidth, this._comboBoxHeight,
						LAF.Button.ok(new CreateBoxAction()) }, 2));
		this._areaConsole.add(Box.createVerticalStrut(4));

		// Square Burst ids run 1 to 15; the square blast ids below run 3 to 17 (i + 3).
		SquareBurstValue[] squareBurstItems = new SquareBurstValue[15];
		for (int i = 0; i < squareBurstItems.length; i++)
			squareBurstItems[i] = new SquareBurstValue(i + 1, this._app);
		// The two square combos get fixed item arrays here and are not part of refreshUnits, so
		// activate does not rebuild their labels.
		this._comboSquareBurst = D20LF.Spcl.combo(squareBurstItems);
		this._areaConsole.add(D20LF.Pnl.stackRight(label("Square Burst"),
				new JComponent[] {this._comboSquareBurst, LAF.Button.ok(new CreateSquareBurstAction()) }, 2));
		this._areaConsole.add(Box.createVerticalStrut(4));

		SquareBlastValue[] squareBlastItems = new SquareBlastValue[15];
		for (int i = 0; i < squareBlastItems.length; i++)
			squareBlastItems[i] = new SquareBlastValue(i + 3, this._app);
		this._comboSquareBlast = D20LF.Spcl.combo(squareBlastItems);
		this._areaConsole.add(D20LF.Pnl.stackRight(label("Square Blast"),
				new JComponent[] {this._comboSquareBlast, LAF.Button.ok(new CreateSquareBlastAction()) }, 2));

		// The burst combo is fixed at 50 pixels and the other five size combos are matched to it;
		// the two square combos match a 150-pixel one.
		PanelFactory.fixWidth(this._comboBurst, 50);
		PanelFactory.matchSize(new JComponent[] { this._comboBurst,
				this._comboCone, this._comboBoxWidth, this._comboBoxHeight, this._comboLine,
				this._comboLineWidth });

		PanelFactory.fixWidth(this._comboSquareBurst, 150);
		PanelFactory.matchSize(new JComponent[] {this._comboSquareBurst, this._comboSquareBlast});

		// Fills the six size combos before the setSelectedIndex calls below, which index into
		// those new models; with the default _max of 40, index 3 selects value 4 and index 2
		// selects 3, so _max must be at least 4.
		refreshUnits();

		this._comboBurst.setSelectedIndex(3);
		this._comboLine.setSelectedIndex(3);
		this._comboLineWidth.setSelectedIndex(0);
		this._comboCone.setSelectedIndex(3);
		this._comboBoxWidth.setSelectedIndex(2);
		this._comboBoxHeight.setSelectedIndex(2);

		this._areaConsole.add(Box.createVerticalStrut(8));

		this._areaConsole.add(buildContent_ColorChooser());
		this._areaConsole.setBorder(D20LF.Brdr.padded(0, 2, 0, 2));

		PanelFactory.fixWidth(this._areaConsole, 164);

		return this._areaConsole;
	}

	protected JComponent buildContent_ColorChooser() {
		this._panelColor = new D20TintPanel();
		if (this._app.showTooltips()) {
			this._panelColor.setToolTipText("Click here to change the color of the new template");
		}

		// Shows the stored preference color and alpha before the user changes anything.
		updateColor();
		// 12 is Cursor.HAND_CURSOR, matching the tooltip's invitation to click the color panel.
		this._panelColor.setCursor(new Cursor(12));
		new ButtonMimicAdapter(this._panelColor, new ChangeColorAction());

		JComboBox comboAlphas = D20LF.Spcl.combo(this.OPACITIES);
		comboAlphas.addActionListener(new ChangeAlphaAction());

		JPanel area = PanelFactory.newClearPanel(new BorderLayout(4, 0));
		area.add(label("Color "), "West");
		area.add(this._panelColor, "Center");
		area.add(comboAlphas, "East");

		return area;
	}

	private JLabel label(String text) {
		return D20LF.L.labelCommon(text, 2, 14);
	}

	private class CreateBurstAction extends AbstractAction {
		private static final String _name = "Burst";

		private CreateBurstAction() {
			super("Burst");
		}

		/**
		 * Mode codes used in this file: 0 burst, 1 cone, 2 box, 3 line, 4 square blast, 5 square
		 * burst. A burst vector carries only its radius in squares, on x.
		 */
		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			// Alpha is combined with the preference color at the moment the template is created.
			template.setColor(D20LF.C.withAlpha(Console_MapTemplate.this.getColor(), Console_MapTemplate.this
					.getAlpha()));

			ValueWithUnit radius = Console_MapTemplate.this
					.accessValue(Console_MapTemplate.this._comboBurst);
			template.setVector(new Point(radius.getValueInSquares(), 0));
			template.setMode(0);
			template.setName(radius.getRenderedValue() + " " + "Burst");

			Console_MapTemplate.this._instrument.assignMode(new TemplateMode_Burst(
					Console_MapTemplate.this._instrument, template));
		}
	}

	/**
	 * Casts the selected item, so the combo's model must hold ValueWithUnit entries, as
	 * refreshUnits sets up.
	 */
	private ValueWithUnit accessValue(JComboBox combo) {
		return (ValueWithUnit) combo.getSelectedItem();
	}

	private class CreateBoxAction extends AbstractAction {
		private static final String _name = "Box";

		private CreateBoxAction() {
			super("Box");
		}

		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(Console_MapTemplate.this.getColor(), Console_MapTemplate.this
					.getAlpha()));

			ValueWithUnit w = Console_MapTemplate.this.accessValue(Console_MapTemplate.this._comboBoxWidth);
			ValueWithUnit h = Console_MapTemplate.this.accessValue(Console_MapTemplate.this._comboBoxHeight);
			// x holds the width and y the height, both converted through getValueInSquares.
			template.setVector(new Point(w.getValueInSquares(), h.getValueInSquares()));
			template.setMode(2);
			template.setName(w.getRenderedValue() + "x" + h.getRenderedValue() + " " + "Box");

			Console_MapTemplate.this._instrument.assignMode(new TemplateMode_Box(
					Console_MapTemplate.this._instrument, template));
		}
	}
	
	private class CreateSquareBurstAction extends AbstractAction {
		private static final String _name = "Square Burst";
		private CreateSquareBurstAction() {
			super("Square Burst");
		}
		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(Console_MapTemplate.this.getColor(), Console_MapTemplate.this
					.getAlpha()));
			SquareBurstValue value = (SquareBurstValue) Console_MapTemplate.this._comboSquareBurst.getSelectedItem();
			// Square burst converts its id through idToSquares, while square blast below uses its
			// id as the side length directly; both share TemplateMode_Box and are told apart by
			// mode 5 versus 4.
			int squares = value.idToSquares();
			template.setVector(new Point(squares, squares));
			// Square burst is drawn by the box mode with equal sides.
			template.setMode(5);
			template.setName("Square Burst " + value._id);
			
			Console_MapTemplate.this._instrument.assignMode(new TemplateMode_Box(
					Console_MapTemplate.this._instrument, template));
		}
	}
	
	private class CreateSquareBlastAction extends AbstractAction {
		private static final String _name = "Square Blast";
		private CreateSquareBlastAction() {
			super("Square Blast");
		}
		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(Console_MapTemplate.this.getColor(), Console_MapTemplate.this
					.getAlpha()));
			SquareBlastValue value = (SquareBlastValue) Console_MapTemplate.this._comboSquareBlast.getSelectedItem();
			int squares = value._id;
			template.setVector(new Point(squares, squares));
			template.setMode(4);
			template.setName("Square Blast " + value._id);

			Console_MapTemplate.this._instrument.assignMode(new TemplateMode_Box(
					Console_MapTemplate.this._instrument, template));
		}
	}

	private class CreateLineAction extends AbstractAction {
		private static final String _name = "Line";

		private CreateLineAction() {
			super("Line");
		}

		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(Console_MapTemplate.this.getColor(), Console_MapTemplate.this
					.getAlpha()));

			ValueWithUnit length = Console_MapTemplate.this.accessValue(Console_MapTemplate.this._comboLine);
			ValueWithUnit width = Console_MapTemplate.this.accessValue(Console_MapTemplate.this._comboLineWidth);
			// Length goes on the vector's x and the width is stored separately via setWidth; the
			// name mentions only the length.
			template.setVector(new Point(length.getValueInSquares(), 0));
			template.setWidth(width.getValueInSquares());
			template.setMode(3);
			template.setName(length.getRenderedValue() + " " + "Line");

			Console_MapTemplate.this._instrument.assignMode(new TemplateMode_Line(
					Console_MapTemplate.this._instrument, template));
		}
	}

	private class CreateConeAction extends AbstractAction {
		private static final String _name = "Cone";

		private CreateConeAction() {
			super("Cone");
		}

		public void actionPerformed(ActionEvent ae) {
			MapTemplate template = new MapTemplate();
			template.setColor(D20LF.C.withAlpha(Console_MapTemplate.this.getColor(), Console_MapTemplate.this
					.getAlpha()));

			ValueWithUnit radius = Console_MapTemplate.this
					.accessValue(Console_MapTemplate.this._comboCone);
			template.setVector(new Point(radius.getValueInSquares(), 0));
			template.setMode(1);
			template.setName(radius.getRenderedValue() + " " + "Cone");

			Console_MapTemplate.this._instrument.assignMode(new TemplateMode_Cone(
					Console_MapTemplate.this._instrument, template));
		}
	}

	private void updateColor() {
		this._panelColor.assignColor(getColor(), getAlpha());
	}

	private class ChangeAlphaAction extends AbstractAction {
		public void actionPerformed(ActionEvent ae) {
			// The alpha combo is not kept in a field, so the listener reads it from the event
			// source.
			JComboBox comboAlphas = (JComboBox) ae.getSource();
			int percentage = ((Integer) comboAlphas.getSelectedItem()).intValue();
			// Scales a percent to 0–255 with truncation: 25 gives 63, 50 gives 127, 75 gives 191,
			// 100 gives 255.
			Console_MapTemplate.this.setAlpha((int) (255 * percentage / 100.0F));
			Console_MapTemplate.this.updateColor();
		}
	}

	private class ChangeColorAction extends AbstractAction {
		public void actionPerformed(ActionEvent ae) {
			// The dialog is modal, so setVisible blocks until it closes; the chooser's color is
			// stored only when OK is pressed.
			final JColorChooser chooser = new JColorChooser(Console_MapTemplate.this.getColor());
			JDialog dialog = JColorChooser.createDialog(Console_MapTemplate.this.getView(),
					"Choose Template Color", true, chooser, new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							Console_MapTemplate.this.setColor(chooser.getColor());
						}
					}, null);
			dialog.setVisible(true);

			// Runs after the modal dialog returns, whether or not OK was pressed, so the tint
			// panel matches whatever color is stored.
			Console_MapTemplate.this.updateColor();
		}
	}

	@Override
	public String getTitle() {
		return getName();
	}

	@Override
	protected final JComponent buildView() {
		return buildContent_Initial();
	}

	/**
	 * Its tool comes with the console, so asking for the tool activates the console.
	 */
	@Override
	public void demandInstrument() {
		activate();
	}

	@Override
	public void refresh() {
		// Repaints only when isViewValid reports a usable view.
		if (isViewValid()) {
			getView().revalidate();
			getView().repaint();
		}
	}

	public String getName() {
		return "Map Template";
	}

	public void updateTemplates(GenericMapModel map) {
		if (null == this._areaTemplates) {
			return;
		}
		// Rebuilds the list from scratch on each call; a null map leaves it empty.
		this._areaTemplates.removeAll();

		if (map != null) {
			Iterator i = map.getTemplates().iterator();
			while (i.hasNext()) {
				MapTemplate template = (MapTemplate) i.next();
				// Templates the commands object doesn't treat as actionable are left out of the
				// list entirely.
				if (accessCommands().isActionable(template)) {
					this._areaTemplates.add(new TemplateView(template));
					// A 2-pixel strut separates entries while the iterator still has items.
					if (i.hasNext()) {
						this._areaTemplates.add(Box.createVerticalStrut(2));
					}
				}
			}

		}

		if (isViewValid()) {
			JComponent view = getView();
			view.validate();
			view.repaint();
		}
	}

	private class TemplateView extends JComponent {
		private final MapTemplate _template;

		private TemplateView(MapTemplate template) {
			this._template = template;

			setLayout(new BorderLayout(4, 0));
			// The 16-pixel swatch shows the template's own color, not the current preference
			// color.
			D20TintPanel tint = new D20TintPanel(template.getColor());
			PanelFactory.fixWidth(tint, 16);
			add(tint, "West");

			String name = this._template.getName();
			if (template.getOwner() != null) {
				name = name + ", Owner: " + template.getOwner();
			}
			add(Console_MapTemplate.this.label(name), "Center");
			// The delete button appears only for actionable templates.
			if (Console_MapTemplate.this._commands.isActionable(this._template)) {
				add(LAF.Button.miniX(new DeleteAction()), "East");
			}
		}

		private class DeleteAction extends AbstractAction {
			public void actionPerformed(ActionEvent ae) {
				// Deletes through the commands object, then rebuilds the list from the app's
				// current map so the removed entry disappears.
				Console_MapTemplate.this.accessCommands().deleteTemplate(TemplateView.this._template);
				Console_MapTemplate.this.updateTemplates(Console_MapTemplate.this._app.accessMapView()
						.accessMap());
			}
		}
	}

	public void activate() {
		// Refreshes the list, installs this console's instrument, then rebuilds the size combos so
		// their labels follow the current formatUnits output.
		updateTemplates(this._app.accessMapView().accessMap());
		this._app.accessMapConsoleView().assignInstrument(this._instrument);

		refreshUnits();
	}

	private void refreshUnits() {
		refreshCombo(this._comboBurst, convertToUnits(this._max));
		refreshCombo(this._comboLine, convertToUnits(this._max));
		refreshCombo(this._comboLineWidth, convertToUnits(this._max));
		refreshCombo(this._comboCone, convertToUnits(this._max));
		refreshCombo(this._comboBoxWidth, convertToUnits(this._max));
		refreshCombo(this._comboBoxHeight, convertToUnits(this._max));

		this._areaConsole.validate();
		this._areaConsole.repaint();
	}

	/**
	 * Swaps in a new model and reselects the previous item; JComboBox keeps that selection only if
	 * the new model contains an equal item, otherwise the new model's default selection stays.
	 */
	private void refreshCombo(JComboBox combo, ValueWithUnit[] items) {
		Object prior = combo.getSelectedItem();
		combo.setModel(new DefaultComboBoxModel(items));
		if (null != prior) {
			combo.setSelectedItem(prior);
		}
		combo.invalidate();
	}

	private ValueWithUnit[] convertToUnits(int max) {
		return getValueWithUnits(this._app, max);
	}
	
	/**
	 * Builds entries for values 1 to max, each labelled by formatUnits; max 40 gives 40 entries,
	 * max 0 gives an empty array, and a negative max throws NegativeArraySizeException.
	 */
	public static ValueWithUnit[] getValueWithUnits(AbstractApp abstractApp, int max) {
		int length = max;

		ValueWithUnit[] items = new ValueWithUnit[length];
		for (int i = 0; i < max; i++) {
			int value = i + 1;
			items[i] = new ValueWithUnit(value, abstractApp.formatUnits(value));
		}

		return items;
	}

	private ValueWithUnit[] convertToUnits(int[] values) {
		ValueWithUnit[] items = new ValueWithUnit[values.length];
		for (int i = 0; i < items.length; i++) {
			items[i] = new ValueWithUnit(values[i], this._app.formatUnits(values[i]));
		}
		return items;
	}

	public void deactivate() {
		// Asks the map console view to drop this console's instrument, the reverse of activate.
		this._app.accessMapConsoleView().dismissCurrentInstrument(this._instrument);
	}

	public void reap() {
	}

	/**
	 * Color and alpha are read from preferences on every call, so each new template and the tint
	 * panel see the latest stored values; getAlpha expects an Integer under Template Alpha.
	 */
	private int getAlpha() {
		return ((Integer) this._app.accessPreferences().accessObject("Template Alpha")).intValue();
	}

	private Color getColor() {
		return (Color) this._app.accessPreferences().accessObject("Template Color");
	}

	/**
	 * The int is autoboxed to Integer, matching the cast in getAlpha.
	 */
	private void setAlpha(int alpha) {
		this._app.accessPreferences().assignObject("Template Alpha", alpha);
	}

	private void setColor(Color color) {
		this._app.accessPreferences().assignObject("Template Color", color);
	}
}
