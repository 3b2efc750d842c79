package com.calsatro.d20.dm.options;

import com.calsatro.d20.common.lf.TabbedStackContent;
import com.calsatro.d20.common.options.Console_OptionsContent_General;
import com.calsatro.d20.common.options.D20PreferencesModel;
import com.calsatro.d20.dm.DM;
import com.ralvavia.temp_extraction.plugin.feature.model.enums.FeatureEffectTrigger;

import javax.swing.JComponent;

/**
 * The judge's "Judge" options tab: what the judge shows the players, and how features are used:
 * whether an exhausted pool stops a feature, and which triggers' effects wait for a decision.
 */
public class Console_OptionsContent_Judge extends TabbedStackContent {
	private static final String[][] TOGGLES = {
			{ D20PreferencesModel.KEY_SHOW_FOW_EDGES_TO_PLAYERS, "Show Fog Edges to Players" },
			{ D20PreferencesModel.KEY_USE_FLAT_AC, "Use Flat-Footed AC" },
			{ D20PreferencesModel.KEY_USE_TOUCH_AC, "Use Touch AC" },
			{ "autoStopFeatureUsage", "Stop at Exhausted Pools" },
			{ FeatureEffectTrigger.OnEnter.getName(), "Ask to Apply OnEnter Effects" },
			{ FeatureEffectTrigger.OnExit.getName(), "Ask to Apply OnExit Effects" },
			{ FeatureEffectTrigger.OnStay.getName(), "Ask to Apply OnStay Effects" },
			{ FeatureEffectTrigger.OnCancel.getName(), "Ask to Apply OnCancel Effects" } };

	private final DM _dm;

	public Console_OptionsContent_Judge(DM dm) {
		_dm = dm;
	}

	@Override
	public String getName() {
		return "Judge";
	}

	@Override
	protected JComponent buildContent() {
		return Console_OptionsContent_General.buildToggles(_dm, TOGGLES);
	}
}
