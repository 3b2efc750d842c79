/*
 * Builds the player-side options console as a tabbed pane of general, rules and about pages, all
 * bound to one PC. Read-only labels are created empty and filled from the PC's current settings by
 * updateOptions, which runs on activate and whenever the rules page builds its units area. The two
 * custom URL fields take their starting text from the PC preferences and, on Enter or on their OK
 * button, write the edited text back and save the preferences.
 */
package com.calsatro.d20.pc.options;

import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.lf.D20TextFieldWithOK;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.options.Console_AbstractOptions;
import com.calsatro.d20.common.options.Console_OptionsContent_About;
import com.calsatro.d20.common.options.Console_OptionsContent_General;
import com.calsatro.d20.common.options.Console_OptionsContent_Rules;
import com.calsatro.d20.pc.PC;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class Console_PCOptions extends Console_AbstractOptions {

    /**
     * The PC whose preferences and rules every page reads and writes; the inner classes reach it
     * through the enclosing instance.
     */
    private final PC _pc;

    private final JLabel _labelUnits, _labelSegments, _labelCountExtra;
    private final JLabel _labelPowerAttack, _labelCharacterSheet;

    public Console_PCOptions(final PC pc) {
        this._pc = pc;

        // Labels start with empty text and only updateOptions fills them, so they stay blank until
        // it first runs.
        this._labelUnits = D20LF.L.labelCommon_Left("");
        this._labelSegments = D20LF.L.labelCommon_Left("");
        this._labelCountExtra = D20LF.L.labelCommon_Left("");

        this._labelPowerAttack = D20LF.L.labelCommon_Left("");
        this._labelCharacterSheet = D20LF.L.labelCommon_Left("");
    }

    @Override
    public String getName() {
        return "Options";
    }

    @Override
    protected JComponent buildContent_Initial() {
        // Array order is tab order: general, rules, then about, with each tab titled by its
        // content's getName.
        final TabbedStackContent[] content = new TabbedStackContent[]{
                new PCGeneralOptions(),
                new PCRulesOptions(),
                new Console_OptionsContent_About()
        };

        final JTabbedPane tabs = D20LF.Spcl.tabs();
        for (int i = 0; i < content.length; i++) {
            tabs.addTab(content[i].getName(), content[i].accessContent());
        }

        return tabs;
    }

    private class PCGeneralOptions extends Console_OptionsContent_General {
        private PCGeneralOptions() {
            super(_pc);
        }
    }

    private class PCRulesOptions extends Console_OptionsContent_Rules {

        private PCRulesOptions() {
            super(_pc);
        }

        @Override
        protected JComponent buildContent_UnitsAndMeasure() {
            // Refreshes the labels before they are placed, so the units row shows current values
            // even before activate runs.
            updateOptions();

            final JComponent area = Box.createHorizontalBox();
            area.add(D20LF.Pnl.labeled("Units are ", _labelUnits));
            area.add(D20LF.L.labelCommon(", "));
            area.add(_labelCountExtra);

            return PanelFactory.newHuggingPanelW(area);
        }

        @Override
        protected JComponent buildContent_CustomSheetURL() {
            // The field starts with the stored customSheetURL preference; the cast requires that
            // stored object to be a String or null.
            final JTextField url = D20LF.T.field((String) _pc.accessPreferences().accessObject("customSheetURL"), D20LF.T.DEFAULT_FONT_SIZE);
            url.addActionListener(new SetCustomSheetURL());

            final JComponent area = Box.createHorizontalBox();
            // The OK button re-fires the field's own action event, so both OK and Enter reach
            // SetCustomSheetURL and save the same text.
            class OkAction extends AbstractAction {
                @Override
                public void actionPerformed(final ActionEvent ae) {
                    url.postActionEvent();
                }
            }
            area.add(D20LF.Pnl.labeled("Custom Sheet URL", new D20TextFieldWithOK(url, new OkAction())));

            return area;
        }

        @Override
        protected JComponent buildContent_VideoBGURL() {
            return null;
        }

        @Override
        protected JComponent buildContent_CustomRollerURL() {
            final JTextField url = D20LF.T.field((String) _pc.accessPreferences().accessObject("customRollURL"), D20LF.T.DEFAULT_FONT_SIZE);
            url.addActionListener(new SetCustomRollerURL());

            final JComponent area = Box.createHorizontalBox();
            class OkAction extends AbstractAction {
                @Override
                public void actionPerformed(final ActionEvent ae) {
                    url.postActionEvent();
                }
            }
            area.add(D20LF.Pnl.labeled("Custom Roller URL", new D20TextFieldWithOK(url, new OkAction())));

            return area;
        }

        @Override
        protected JComponent buildContent_AdditionalRules() {
            // Shows the name of the current Power Attack setting as updateOptions last set it.
            return D20LF.Pnl.labeled("Power Attack is", _labelPowerAttack);
        }
    }

    /**
     * Stores the source field's text under customSheetURL and saves the preferences at once; the
     * event source must be a JTextField, which holds for the field this listener is attached to.
     */
    private class SetCustomSheetURL implements ActionListener {
        @Override
        public final void actionPerformed(final ActionEvent ae) {
            final D20PreferencesModel_PC prefs = (D20PreferencesModel_PC) _pc.accessPreferences();
            prefs.assignObject("customSheetURL", ((JTextField) ae.getSource()).getText());

            _pc.savePreferences();
        }
    }

    /**
     * Works like SetCustomSheetURL, but for the customRollURL key used by the roller field.
     */
    private class SetCustomRollerURL implements ActionListener {
        @Override
        public final void actionPerformed(final ActionEvent ae) {
            final D20PreferencesModel_PC prefs = (D20PreferencesModel_PC) _pc.accessPreferences();
            prefs.assignObject("customRollURL", ((JTextField) ae.getSource()).getText());

            _pc.savePreferences();
        }
    }

    /**
     * Copies the PC's units, diagonal rule and Power Attack name into the labels; for example,
     * when diagonals count as extra the label reads Diagonal counts as 1.5, otherwise Diagonal
     * counts as 1.
     */
    private void updateOptions() {
        this._labelUnits.setText(_pc.accessUnits());

        final String segments = "2";

        this._labelCountExtra.setText(_pc.accessCountDiagonalAsExtra() ? "Diagonal counts as 1.5" : "Diagonal counts as 1");

        this._labelPowerAttack.setText(_pc.getAdditionalRules().getPowerAttack().name);
    }

    @Override
    public void activate() {
        updateOptions();
    }

    @Override
    public void reap() {
    }
}
