package com.ralvavia.temp_extraction.plugin.feature.model.enums;

import java.util.ArrayList;
import java.util.List;

/**
 * When an effect of an applied feature fires again: on cancel, or as a creature enters, leaves or stays in its area.
 */
public enum FeatureEffectTrigger {
	None, OnCancel, OnEnter, OnExit, OnStay, OnTarget, OnCaster;

	public String getName() {
		return name();
	}

	/**
	 * The trigger of that name, None for an unknown or null name.
	 */
	public static FeatureEffectTrigger getEnum(String name) {
		for (FeatureEffectTrigger t : values())
			if (t.name().equals(name))
				return t;
		return None;
	}

	public static List<String> listValues() {
		List<String> names = new ArrayList<>();
		for (FeatureEffectTrigger t : values())
			names.add(t.name());
		return names;
	}

	/**
	 * Every cancel condition suits every trigger.
	 */
	public static List<String> compatibleCancelConditions(FeatureEffectTrigger trigger) {
		List<String> names = new ArrayList<>();
		for (TriggerCancelCondition c : TriggerCancelCondition.values())
			names.add(c.name());
		return names;
	}

	/**
	 * Every delay suits every trigger.
	 */
	public static List<String> compatibleDelayTypes(FeatureEffectTrigger trigger) {
		List<String> names = new ArrayList<>();
		for (TriggerDelayType d : TriggerDelayType.values())
			names.add(d.name());
		return names;
	}
}
