/*
 * Builds the "Rules" options tab as a vertical stack of sections. Subclasses supply the units,
 * additional-rules, custom sheet URL and custom roller URL panels, while this class adds the
 * fast-skills area and a print-template selector. The selector lists the .html files found in the
 * template directory and preselects the template saved in the app preferences under KEY. On each
 * change it writes the choice back and saves preferences. The static label strings and option
 * arrays are exposed for subclasses that build the individual controls.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Box;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public abstract class Console_OptionsContent_Rules extends TabbedStackContent {
	protected static final String TXT_UNITS_ARE = "Units are ";

	public static final String TXT_DIAG_IS_1_5 = "Diagonal counts as 1.5";
	public static final String TXT_DIAG_IS_1 = "Diagonal counts as 1";

	protected static final String TXT_SYSTEM_IS = "* Game System is ";
	protected static final String TXT_POWER_ATTACK = "Power Attack is";
	protected static final String TXT_DEATH_CONDITION = "Death condition is";

	/**
	 * Choices for a diagonal-movement selector, listed with the 1.5 rule first.
	 */
	public static final String[] DIAG_MODES = new String[] { TXT_DIAG_IS_1_5,
			TXT_DIAG_IS_1 };

	public static final String[] UNIT_RESOLUTION;

	static {
		// Fills the resolution choices with the strings "1" through "10" inclusive, so the array
		// has ten entries.
		List<String> unitRez = new ArrayList<>();
		for (int i = 1; i <= 10; i++)
			unitRez.add(String.valueOf(i));

		UNIT_RESOLUTION = unitRez.toArray(new String[] {});
	}

	/**
	 * Preference key under which the chosen print template is stored; the stored value is the bare
	 * file name shown in the combo, not a path.
	 */
	public final static String KEY = "creature_print_tmpl";
	/**
	 * Relative path, so it resolves against the process working directory.
	 */
	public final static String TEMPLATE_PATH = "res/templates/print";

	public Console_OptionsContent_Rules(final AbstractApp app) {
		_app = app;
	}

	@Override
	public String getName() {
		return "Rules";
	}

	@Override
	public JComponent buildContent() {
		// Sections are stacked top to bottom with small vertical struts between them. The abstract
		// builders are called from here, so a subclass's panels appear in this fixed order, around
		// the fast-skills area and print options built by this class.
		final Box box = Box.createVerticalBox();
		box.add(Box.createVerticalStrut(4));
		box.add(buildContent_UnitsAndMeasure());
		box.add(Box.createVerticalStrut(4));
		box.add(buildContent_AdditionalRules());
		box.add(Box.createVerticalStrut(8));
		box.add(new FastSkillsArea(_app));
		box.add(Box.createVerticalStrut(4));
		box.add(buildContent_PrintOptions());
		box.add(Box.createVerticalStrut(4));
		box.add(buildContent_CustomSheetURL());
		box.add(Box.createVerticalStrut(4));
		box.add(buildContent_CustomRollerURL());
		box.setBorder(D20LF.Brdr.padded(0, 4, 0, 6));
		return PanelFactory.newHuggingPanelN(box);
	}

	protected static final String TXT_CHARACTERSHEET_VIEW = "* Creature Sheet ";
	protected static final String TXT_SAVES_TYPE = "* Saves style ";
	protected static final String TXT_ATTACK_TYPE = "* Attack style ";
	protected static final String TXT_SKILL_TYPE = "* Skill style ";
	protected static final String TXT_SPELL_SLOTS = "* Spell style ";
	protected static final String TXT_DEATH_SAVES = "Show Death Saves ";
	protected static final String TXT_INSPRIRATION = "Show Inspiration ";
	protected static final String TXT_FORCE_BONUS_SPELLS = "Force Bonus Spells ";
	protected static final String TXT_PSA = "NOTICE:";
	private JComboBox _comboPrintTemplates;
	private final AbstractApp _app;

	private JComponent buildContent_PrintOptions() {

		// The combo items are the template file names found on disk when the tab is built;
		// templates added later do not appear until it is rebuilt.
		_comboPrintTemplates = D20LF.Spcl.combo(getAvailableTemplates().toArray());
		// The saved template is selected before the listener is attached, so restoring it at build
		// time does not write or save preferences again.
		if (null != _app.accessPreferences().accessObject(KEY))
			_comboPrintTemplates.setSelectedItem(_app.accessPreferences().accessObject(KEY));
		_comboPrintTemplates.addActionListener(new PrintTemplateChanger());

		return D20LF.Pnl.labeled("Print Template ", _comboPrintTemplates);
	}

	protected abstract JComponent buildContent_CustomSheetURL();

	protected abstract JComponent buildContent_CustomRollerURL();

	protected abstract JComponent buildContent_VideoBGURL();

	protected abstract JComponent buildContent_UnitsAndMeasure();

	protected abstract JComponent buildContent_AdditionalRules();

	private class PrintTemplateChanger implements ActionListener {

		@Override
		public void actionPerformed(ActionEvent ae) {
			// Stores the displayed file name under KEY and saves preferences straight away, so
			// every selection change persists without a separate save step.
			final String item = _comboPrintTemplates.getSelectedItem().toString();

			final D20PreferencesModel prefs = _app.accessPreferences();
			prefs.assignObject(KEY, item);
			_app.savePreferences();

			LoggingManager.info(PrintTemplateChanger.class, "Changed creature print template to " + item + ".");

		}
	}

	/**
	 * Returns the names of entries in TEMPLATE_PATH ending in .html, in whatever order File.list
	 * gives them. A missing path or a path that is not a directory is logged as severe and yields
	 * an empty list, which leaves the combo empty.
	 */
	private ArrayList<String> getAvailableTemplates() {
		ArrayList<String> list = new ArrayList<>();
		File dir = new File(TEMPLATE_PATH);
		if (!dir.exists() || !dir.isDirectory()) {
			LoggingManager.severe(Console_OptionsContent_Rules.class, "Missing creature print template directory.");
			return list;
		}

		for (String name : dir.list()) {
			if (name.endsWith(".html"))
				list.add(name);
		}

		return list;
	}
}
