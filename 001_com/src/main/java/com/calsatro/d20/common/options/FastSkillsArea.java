/*
 * Shows the fast skills in one text field, joined with ", ". On Enter, it splits the text on
 * commas, trims each part, drops the empty ones, stores the result in the fast-skills model and
 * saves the preferences.
 */
package com.calsatro.d20.common.options;

import com.calsatro.d20.common.AbstractApp;
import com.calsatro.d20.common.D20LF;

import java.awt.BorderLayout;
import java.util.Arrays;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Edits the fast skills as a comma-separated list; Enter saves it.
 */
public class FastSkillsArea extends JPanel {
	public FastSkillsArea(AbstractApp<?> app) {
		super(new BorderLayout());
		setOpaque(false);
		D20PreferenceModel_FastSkills fastSkills = app.accessPreferences().accessFastSkills();
		JTextField field = D20LF.T.field(String.join(", ", fastSkills.getSkills()), D20LF.T.DEFAULT_FONT_SIZE);
		field.setToolTipText("Skills offered for a quick roll, separated by commas");
		field.addActionListener(ae -> {
			// " Bow , ,Climb" stores {"Bow", "Climb"}; an empty field stores an empty array.
			fastSkills.setSkills(Arrays.stream(field.getText().split(",")).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new));
			app.savePreferences();
		});
		add(D20LF.Pnl.labeled("Fast Skills ", field), BorderLayout.CENTER);
	}
}
