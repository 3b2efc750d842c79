/*
 * Builds the General tab as a two-column grid of checkboxes, one for each row of TOGGLES. Each
 * checkbox starts from the stored preference. A click runs a BasicPreferenceToggleAction that
 * flips and saves that preference, and nothing else reacts in this tab. buildToggles takes the
 * pairs as a parameter, so any table of key and text can be laid out the same way.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

/**
 * The "General" options tab: a checkbox for each on/off preference both roles share.
 */
public class Console_OptionsContent_General extends TabbedStackContent {
	/**
	 * Each row is a preference key followed by its checkbox text. The order of the rows is the
	 * order of the checkboxes, filled left to right across the two columns.
	 */
	private static final String[][] TOGGLES = {
			{ D20PreferencesModel.KEY_FULL_SCREEN, "Full Screen" },
			{ D20PreferencesModel.KEY_SOUND_ON, "Sound" },
			{ D20PreferencesModel.KEY_ALT_SOUND, "Alternate Sounds" },
			{ D20PreferencesModel.KEY_SHOW_ID_ON, "Show Image IDs" },
			{ D20PreferencesModel.KEY_AUTOSCROLL, "Autoscroll" },
			{ D20PreferencesModel.KEY_MOUSEZOOM, "Mouse Wheel Zooms" },
			{ D20PreferencesModel.KEY_ALLOW_HINTS, "Allow Hints" },
			{ D20PreferencesModel.KEY_SHOW_TOOLTIP, "Show Tooltips" },
			{ D20PreferencesModel.KEY_CONFIRM_EXIT, "Confirm Exit" },
			{ D20PreferencesModel.KEY_OPAQUE_GUMP, "Opaque Gumps" },
			{ D20PreferencesModel.KEY_PROMPT_GUMP_CLOSE, "Prompt on Gump Close" },
			{ D20PreferencesModel.KEY_SHOW_CREATURE_BORDER, "Show Creature Border" },
			{ D20PreferencesModel.KEY_SHOW_CREATURE_MENU_BUTTON, "Show Creature Menu Button" },
			{ D20PreferencesModel.KEY_DECLARE_ATTACKS_ONE_CLICK, "Declare Attacks in One Click" },
			{ D20PreferencesModel.KEY_SHOW_GAME_TIME, "Show Game Time" },
			{ D20PreferencesModel.KEY_NATIVE, "Native File Chooser" } };

	private final AbstractApp<?> _app;

	public Console_OptionsContent_General(AbstractApp<?> app) {
		_app = app;
	}

	@Override
	public String getName() {
		return "General";
	}

	@Override
	protected JComponent buildContent() {
		return buildToggles(_app, TOGGLES);
	}

	/**
	 * @param toggles pairs of a boolean preference's key and its checkbox's text
	 */
	public static JComponent buildToggles(AbstractApp<?> app, String[][] toggles) {
		// Zero rows and two columns let the grid grow one row for every two checkboxes: the 16
		// toggles give 8 rows. The gaps are 8 pixels across and 2 down.
		JComponent area = PanelFactory.newClearPanel(new GridLayout(0, 2, 8, 2));
		for (String[] toggle : toggles) {
			// The action takes the text as its name and the key second, which is the reverse of
			// the order in each row.
			JCheckBox check = LAF.Check.common(new BasicPreferenceToggleAction(app, toggle[1], toggle[0]) {
				@Override
				protected void performAdditional(boolean isOn) {
					// the preference is read where it applies
				}
			});
			// setSelected does not fire an ActionEvent, so setting the starting state here does
			// not run the action or flip the preference.
			check.setSelected(app.accessPreferences().accessBoolean(toggle[0]));
			area.add(check);
		}
		area.setBorder(D20LF.Brdr.padded(6));
		return PanelFactory.newHuggingPanelN(area);
	}
}
