/*
 * Builds the DM's options console as a tabbed pane with general, rules, judge, network and about
 * tabs. The rules tab reads each control's current value from the DM or its preferences, then
 * attaches a listener that writes changes back and calls savePreferences. Death-rule and
 * power-attack changes go both to the additional rules held in preferences and to the DM's own
 * additional rules. The death-rule row depends on a strict order: the content panel is created
 * before the combo's listener fires for the first time.
 */
package com.calsatro.d20.dm.options;

import com.calsatro.d20.LAF;
import com.calsatro.d20.common.D20LF;
import com.calsatro.d20.common.Rules;
import com.calsatro.d20.common.lf.D20TextFieldWithOK;
import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.options.BasicPreferenceToggleAction;
import com.calsatro.d20.common.options.Console_AbstractOptions;
import com.calsatro.d20.common.options.Console_OptionsContent_About;
import com.calsatro.d20.common.options.Console_OptionsContent_General;
import com.calsatro.d20.common.options.Console_OptionsContent_Rules;
import com.calsatro.d20.common.options.D20PreferenceModel_Units;
import com.calsatro.d20.common.rules.DeathConditionRule;
import com.calsatro.d20.common.rules.DeathCondition_Ability;
import com.calsatro.d20.common.rules.DeathCondition_Fixed;
import com.calsatro.d20.common.rules.DeathCondition_PercMax;
import com.calsatro.d20.dm.DM;
import com.calsatro.lf.HTMLTooltip;
import com.sengent.common.logging.LoggingManager;
import com.sengent.jadvanced.panel.PanelFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Console_DMOptions extends Console_AbstractOptions {

	/**
	 * The DM that every tab and inner listener reads settings from and writes them to.
	 */
	private final DM _dm;



	public Console_DMOptions(DM dm) {
		_dm = dm;
	}

	public String getName() {
		return "Options";
	}

	/**
	 * Tabs appear in array order, each titled with its content's getName.
	 */
	protected JComponent buildContent_Initial() {
		TabbedStackContent[] content = {
				new DMGeneralOptions(), 
				new DMRulesOptions(),
				new Console_OptionsContent_Judge(_dm),
				new Console_OptionsContent_Network(_dm),
				new Console_OptionsContent_About()};

		JTabbedPane tabs = D20LF.Spcl.tabs();
		for (int i = 0; i < content.length; i++)
			tabs.addTab(content[i].getName(), content[i].accessContent());

		return tabs;
	}

	
	@Override
	public void reap() {
		// Intentionally does nothing
	}

	private class DMRulesOptions extends Console_OptionsContent_Rules {
		/**
		 * Panel in the centre of the death-rule row whose single child is replaced by the selected
		 * rule's content. It is created in buildContent_DeathRules, so ToggleDeathRuleAction needs
		 * that method to have run first.
		 */
		private JComponent _areaDeathCondition;

		private DMRulesOptions() {
			super(_dm);
		}
		
		@Override
		protected JComponent buildContent_UnitsAndMeasure() {
			JComboBox comboUnits = D20LF.Spcl.combo(D20PreferenceModel_Units.MODES);
			// The current value is selected before the listener is attached, so filling the combo
			// does not write the setting back.
			comboUnits.setSelectedItem(_dm.accessUnits());
			comboUnits.addActionListener(new ToggleMeasureUnitsAction());
			
			JComboBox comboCountDiagonal = D20LF.Spcl.combo(DIAG_MODES);
			// The boolean is shown as one of two labels. ToggleCountDiagonalAction converts back
			// by comparing with the 1.5 label, so both strings must match the entries in
			// DIAG_MODES exactly.
			comboCountDiagonal.setSelectedItem(_dm.accessCountDiagonalAsExtra() ? "Diagonal counts as 1.5" : "Diagonal counts as 1");
			comboCountDiagonal.addActionListener(new ToggleCountDiagonalAction());

			JComboBox comboUnitResolution = D20LF.Spcl.combo(UNIT_RESOLUTION);
			comboUnitResolution.setSelectedItem(_dm.accessPreferences().accessObject("unitResolution"));
			comboUnitResolution.addActionListener(new ToggleUnitResolution());
			
			JComponent area = PanelFactory.newClearPanel(new BorderLayout(4, 0));
			area.add(D20LF.Pnl.labeled("Units are ", comboUnits), BorderLayout.WEST);
			area.add(comboCountDiagonal, BorderLayout.CENTER);
			area.add(D20LF.Pnl.labeled(" Resolution ", comboUnitResolution), BorderLayout.EAST);
			
			return area;
		}

		@Override
		protected JComponent buildContent_CustomSheetURL() {
			final JTextField url = D20LF.T.field((String)_dm.accessPreferences().accessObject("customSheetURL"), D20LF.T.DEFAULT_FONT_SIZE);
			// Pressing Enter saves through SetCustomSheetURL, and the OK button saves through
			// OKAction; both write the same key and save.
			url.addActionListener(new SetCustomSheetURL());
			
			JComponent area = Box.createHorizontalBox();
			     
			// Local class that captures the final url field, so it reads the text shown at click
			// time.
			class OKAction extends AbstractAction {
				public void actionPerformed(ActionEvent ae) {
					_dm.accessPreferences().assignObject("customSheetURL", url.getText());
					_dm.savePreferences();
				}
			}
	
			area.add(D20LF.Pnl.labeled("Custom Sheet URL", new D20TextFieldWithOK(url, new OKAction())));
	
			return area;
		}
		
		@Override
		protected JComponent buildContent_CustomRollerURL() {
			final JTextField url = D20LF.T.field((String)_dm.accessPreferences().accessObject("customRollURL"), D20LF.T.DEFAULT_FONT_SIZE);
			url.addActionListener(new SetCustomRollURL());
			
			JComponent area = Box.createHorizontalBox();
			     
			class OKAction extends AbstractAction {
				public void actionPerformed(ActionEvent ae) {
					_dm.accessPreferences().assignObject("customRollURL", url.getText());
					_dm.savePreferences();
				}
			}
	
			area.add(D20LF.Pnl.labeled("Custom Roller URL", new D20TextFieldWithOK(url, new OKAction())));
	
			return area;
		}
		
		@Override
		protected JComponent buildContent_VideoBGURL() {
			final JTextField url = D20LF.T.field((String)_dm.accessPreferences().accessObject("videoBGURL"), D20LF.T.DEFAULT_FONT_SIZE);
			// Same pattern as the sheet URL: Enter and OK both store videoBGURL and save.
			url.addActionListener(new SetVideoBGURL());
			
			JComponent area = Box.createHorizontalBox();
			     
			class OKAction extends AbstractAction {
				public void actionPerformed(ActionEvent ae) {
					_dm.accessPreferences().assignObject("videoBGURL", url.getText());
					_dm.savePreferences();
				}
			}
	
			area.add(D20LF.Pnl.labeled("Video BG (file:///...)", new D20TextFieldWithOK(url, new OKAction())));
	
			return area;
		}
		
		/**
		 * Reads the text from the event source, so it must only be attached to a JTextField.
		 */
		private class SetCustomSheetURL implements ActionListener {
			public final void actionPerformed(ActionEvent ae) {
				_dm.accessPreferences().assignObject("customSheetURL", ((JTextField)ae.getSource()).getText());
				_dm.savePreferences();
			}
		}
		
		private class SetCustomRollURL implements ActionListener {
			public final void actionPerformed(ActionEvent ae) {
				_dm.accessPreferences().assignObject("customRollURL", ((JTextField)ae.getSource()).getText());
				_dm.savePreferences();
			}
		}

		private class SetVideoBGURL implements ActionListener {
			public final void actionPerformed(ActionEvent ae) {
				_dm.accessPreferences().assignObject("videoBGURL", ((JTextField)ae.getSource()).getText());
				_dm.savePreferences();
			}
		}

		
		/**
		 * Casts the event source to JComboBox, so subclasses may only listen to combo boxes; each
		 * subclass reads the selection in doAction.
		 */
		private abstract class ToggleAction implements ActionListener {
			protected abstract void doAction(JComboBox combo);
	
			public final void actionPerformed(ActionEvent ae) {
				doAction((JComboBox) ae.getSource());
			}
		}

		private class ToggleMeasureUnitsAction extends ToggleAction {	
			protected void doAction( JComboBox combo ) {
				_dm.assignUnits((String) combo.getSelectedItem());
			}
		}

		private class ToggleCountDiagonalAction extends ToggleAction {
			protected void doAction( JComboBox combo ) {
				// Yields true only when the selection equals the 1.5 label exactly; any other item
				// gives false.
				_dm.assignCountDiagonalAsExtra( "Diagonal counts as 1.5".equals( combo.getSelectedItem() ) );
			}
		}

		private class ToggleUnitResolution extends ToggleAction {
			protected void doAction( JComboBox combo ) {
				_dm.assignUnitResolution((String) combo.getSelectedItem());
			}
		}

		/**
		 * Builds one new instance of each death rule for the combo. If one equals the DM's current
		 * condition, it is replaced by that condition object itself, so its settings are kept and
		 * the combo can select it.
		 */
		private JComponent buildContent_DeathRules() {
			DeathConditionRule[] deathRules = new DeathConditionRule[]{
					new DeathCondition_Fixed(), new DeathCondition_Ability(), new DeathCondition_PercMax()};

			class Applier implements ChangeListener {

				@Override
				public void stateChanged(ChangeEvent ce) {
					applyDeathRule((DeathConditionRule) ce.getSource());
				}
			}
			final Applier applier = new Applier();

			final DeathConditionRule deathCondition = _dm.getAdditionalRules().getDeathCondition();

			// Walks the array backwards. For example, if the current condition equals the
			// DeathCondition_Ability instance, index 1 is swapped for the DM's object. Every rule
			// then gets the applier, so editing a rule's own settings calls applyDeathRule with
			// that rule as the event source.
			int i = deathRules.length;
			while (i-- > 0) {
				if (deathRules[i].equals(deathCondition))
					deathRules[i] = deathCondition;

				deathRules[i].setListener(applier);
			}

			// Must exist before the listener below first fires, because ToggleDeathRuleAction
			// fills this panel.
			_areaDeathCondition = LAF.Area.clear();

			JComboBox comboDeathRule = D20LF.Spcl.combo(deathRules);
			// The listener is attached before the initial selection. With standard JComboBox
			// behaviour, setSelectedItem fires an action event, so the current rule's content is
			// placed in _areaDeathCondition, and the rule is also applied and saved.
			comboDeathRule.addActionListener(new ToggleDeathRuleAction());
			comboDeathRule.setSelectedItem(deathCondition);
			
			HTMLTooltip ttip = new HTMLTooltip();
			ttip.append("Death occurs when HP = ");
			ttip.ulOn();
			ttip.li().append("-Value").append(": negative value (3.5 uses 10)");
			ttip.li().append("-Ability").append(": negative Ability (Pathfinder uses CON)");
			ttip.li().append("%Max").append(": negative value percent of Max HP (4E uses 50)");
			ttip.li().append("%Max").append(": negative value of Max HP (5e uses Max HP and Death Saves)");
			ttip.ulOff();
			comboDeathRule.setToolTipText(ttip.conclude());
			
			// Keeps the death-rule combo at a fixed width of 70, so the rule's own content gets
			// the rest of the row.
			PanelFactory.fixWidth(comboDeathRule, 70);

			JComponent area = LAF.Area.clear(new BorderLayout(2, 0));

			area.add(comboDeathRule, BorderLayout.WEST);
			area.add(_areaDeathCondition, BorderLayout.CENTER);

			return area;
		}

		@Override
		protected JComponent buildContent_AdditionalRules() {
			JComboBox comboGameSystem = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			// Selects "D20Rules" first. If the stored gameSystem is not one of the listed systems,
			// the next call changes nothing and this default stays selected. Both calls run before
			// the listener is added, so neither one saves.
			comboGameSystem.setSelectedItem("D20Rules");
			comboGameSystem.setSelectedItem(_dm.accessPreferences().accessObject("gameSystem"));
			comboGameSystem.addActionListener(new ToggleGameSystemAction());
			comboGameSystem.setEnabled(true);
			comboGameSystem.setVisible(true);
			
			JComboBox comboPowerAttack = D20LF.Spcl.combo(Rules.PowerAttack.values());
			comboPowerAttack.setSelectedItem(_dm.getAdditionalRules().getPowerAttack());
			comboPowerAttack.addActionListener(new TogglePowerAttackAction());

			JComboBox comboCharacterSheet = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			comboCharacterSheet.setSelectedItem(_dm.getAdditionalRules().getGameSystem());
			comboCharacterSheet.addActionListener(new ToggleGameSystemAction());
			comboCharacterSheet.setEnabled(false);
			comboCharacterSheet.setVisible(false);

			JComboBox comboSaves = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			comboSaves.setSelectedItem(_dm.getAdditionalRules().getGameSystem());
			comboSaves.addActionListener(new ToggleGameSystemAction());
			comboSaves.setEnabled(false);
			comboSaves.setVisible(false);
			
			JComboBox comboAttacks = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			comboAttacks.setSelectedItem(_dm.getAdditionalRules().getGameSystem());
			comboAttacks.addActionListener(new ToggleGameSystemAction());
			comboAttacks.setEnabled(false);
			comboAttacks.setVisible(false);
			
			JComboBox comboSkills = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			comboSkills.setSelectedItem(_dm.getAdditionalRules().getGameSystem());
			comboSkills.addActionListener(new ToggleGameSystemAction());
			comboSkills.setEnabled(false);
			comboSkills.setVisible(false);

			JComboBox comboSpellSlots = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			comboSpellSlots.setSelectedItem(_dm.getAdditionalRules().getGameSystem());
			comboSpellSlots.addActionListener(new ToggleGameSystemAction());
			comboSpellSlots.setEnabled(false);
			comboSpellSlots.setVisible(false);

			JComboBox comboDeathSaves = D20LF.Spcl.combo(Rules.getInstance().getAvailableGameSystems(_dm).toArray());
			comboDeathSaves.setSelectedItem(_dm.getAdditionalRules().getGameSystem());
			comboDeathSaves.addActionListener(new ToggleGameSystemAction());
			comboDeathSaves.setEnabled(false);
			comboDeathSaves.setVisible(false);

			// The array order fixes which action goes with which checkbox below: 0 death saves, 1
			// inspiration, 2 force bonus spells. Each checkbox's start state comes from the same
			// preference key its action is built with.
			AbstractToggleAction[] toggles = {new ToggleUseDeathSavesAction(), new ToggleInspirationAction(),new ToggleForceBonusSpellsAction()};
			
			JCheckBox checkDeathSaves = LAF.Check.common(toggles[0]);
			checkDeathSaves.setSelected(_dm.accessPreferences().accessBoolean("useDeathSaves"));
			
			JCheckBox checkInspiration = LAF.Check.common(toggles[1]);
			checkInspiration.setSelected(_dm.accessPreferences().accessBoolean("useInspiration"));
			
			JCheckBox checkForceBonusSpells = LAF.Check.common(toggles[2]);
			checkForceBonusSpells.setSelected(_dm.accessPreferences().accessBoolean("forceBonusSpells"));

			// texts and comps are parallel six-element arrays, with the i-th label placed beside
			// the i-th component, so their order must stay in step. Building the death-rule row
			// here also creates _areaDeathCondition.
			String[] texts = new String[]{"* Game System is ", "Power Attack is", "Death condition is", "Show Death Saves ", "Show Inspiration ","Force Bonus Spells "};
			JComponent[] comps = new JComponent[]{comboGameSystem, comboPowerAttack, buildContent_DeathRules(), checkDeathSaves, checkInspiration,checkForceBonusSpells};

			return D20LF.Pnl.labeled(texts, comps);
		}
		
		/**
		 * Passes the DM, the display name and the preference key to BasicPreferenceToggleAction,
		 * so subclasses supply only a label and a key.
		 */
		protected abstract class AbstractToggleAction extends BasicPreferenceToggleAction {
			protected AbstractToggleAction(String name,String key) {
				super(_dm, name,key);
			}
		}
		
		private class ToggleInspirationAction extends AbstractToggleAction {
			private ToggleInspirationAction() {
				super("Use Inspiration", "useInspiration");
				putValue(Action.SHORT_DESCRIPTION, "Toggles whether to use inspiration.");
			}

			/**
			 * Empty: toggling inspiration does nothing beyond what the base action does with its
			 * key.
			 */
			@Override
			protected void performAdditional(boolean isOn) {
			}
		}
		
		private class ToggleForceBonusSpellsAction extends AbstractToggleAction {
			private ToggleForceBonusSpellsAction() {
				super("Force Bonus Spells", "forceBonusSpells");
				putValue(Action.SHORT_DESCRIPTION, "Toggles whether to FORCE bonus spells.");
			}

			@Override
			protected void performAdditional(boolean isOn) {
			}
		}


		private class ToggleUseDeathSavesAction extends AbstractToggleAction {
			private ToggleUseDeathSavesAction() {
				super("Use Death Saves", "useDeathSaves");
				putValue(Action.SHORT_DESCRIPTION, "Toggles whether to use death saves.");
			}

			@Override
			protected void performAdditional(boolean isOn) {
			}
		}

		/**
		 * Stores and saves the chosen system under gameSystem, then rebuilds the DM's creature
		 * menu after the save.
		 */
		private class ToggleGameSystemAction extends ToggleAction {
			protected void doAction(JComboBox combo) {
				String choice = (String) combo.getSelectedItem();
				
				_dm.accessPreferences().assignObject("gameSystem", choice);
				_dm.savePreferences();
				
				_dm.initializeCreatureMenu();
			}
		}

		
		
		private class TogglePowerAttackAction extends ToggleAction {
			protected void doAction( JComboBox combo ) {
				// The choice is written to both the rules held in preferences and the DM's
				// additional rules before saving.
				Rules.PowerAttack choice = (Rules.PowerAttack) combo.getSelectedItem();
				_dm.accessPreferences().peekAdditonalRules().setPowerAttack( choice );
				_dm.getAdditionalRules().setPowerAttack( choice );
				_dm.savePreferences();
			}
		}

		/**
		 * Called both when the death-rule combo changes and when a rule fires a ChangeListener
		 * event. It sets the condition on the preferences copy, pokes it into the DM's rules, and
		 * then saves.
		 */
		private void applyDeathRule(DeathConditionRule choice) {
			LoggingManager.info( DMRulesOptions.class, "Applying death rule: " + choice );
			_dm.accessPreferences().peekAdditonalRules().setDeathCondition( choice );
			_dm.getAdditionalRules().pokeDeathCondition( choice );
			_dm.savePreferences();
		}

		/**
		 * After applying the rule, replaces the panel's child with the rule's content. validate
		 * and repaint are needed so Swing lays out and redraws the changed children.
		 */
		private class ToggleDeathRuleAction extends ToggleAction {
			protected void doAction(JComboBox combo) {
				DeathConditionRule rule = (DeathConditionRule) combo.getSelectedItem();
				
				applyDeathRule( rule );
				
				_areaDeathCondition.removeAll();
				_areaDeathCondition.add(rule.peekContent());
				
				_areaDeathCondition.validate();
				_areaDeathCondition.repaint();
			}
		}
	}

	/**
	 * The DM General Options just displays the general content.
	 */
	private class DMGeneralOptions extends Console_OptionsContent_General {
		private DMGeneralOptions() {
			super(_dm);
		}
		
	}

}
